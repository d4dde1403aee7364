package app.seasons;

/** Loading placeholder of a season row; LazySpinnerPresenter sizes its spinner for it. */
public final class SeasonItem {
}
