package seasons

/**
 * Marks the series details screen as the listener of its episode cards and season headers; the
 * holders only keep it and cast it back to the screen.
 */
interface RetryLoader
