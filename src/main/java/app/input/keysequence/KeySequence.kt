package app.input.keysequence

/**
 * Base class for a fixed sequence of key codes.
 */
abstract class KeySequence(val keys: List<Int>)
