package com.torvatro.kmm.reta.log

/**
 * Severity of a RETA library log message, lowest first.
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR, FATAL
}
