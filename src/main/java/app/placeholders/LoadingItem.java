package app.placeholders;

/** Row item drawn as a spinner while a page of the row is loading. */
public final class LoadingItem {
}
