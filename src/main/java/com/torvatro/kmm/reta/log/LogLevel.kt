package com.torvatro.kmm.reta.log

/**
 * Level of a RETA SDK log line, from least to most severe.
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR, FATAL;

    companion object {
        /** The names the log adapter uses for the same levels. */
        @JvmField val Trace = VERBOSE
        @JvmField val Debug = DEBUG
        @JvmField val Error = ERROR
    }
}
