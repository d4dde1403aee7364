package com.symerex.client.connect.core.log.event;

/**
 * Constants of the event log.
 */
public final class EventConstants {

    private EventConstants() {
    }

    /** Log levels, from the most detailed to the most severe. */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }
}
