package credentials

/**
 * Thrown when a framework credential bundle does not hold the values its type needs.
 */
class FrameworkClassParsingException : Exception()
