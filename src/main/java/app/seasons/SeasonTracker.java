package app.seasons;

/** Per-row season tracking state, made fresh for every content row; no member is read yet. */
public final class SeasonTracker {
}
