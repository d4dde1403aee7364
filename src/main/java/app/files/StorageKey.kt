package app.files

/**
 * Key of a stored entry; implementations define equality by what they wrap.
 */
interface StorageKey
