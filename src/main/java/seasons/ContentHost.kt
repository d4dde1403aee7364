package seasons

/**
 * Marks the series details screen as the focus host of its season headers; the header focus
 * listener casts it back to the screen.
 */
interface ContentHost
