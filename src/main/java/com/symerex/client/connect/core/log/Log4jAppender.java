/*
 * A log4j appender that writes records through android.util.Log. It maps the log4j level to the
 * hub's LogLevel and drops the record if that is below EventHub's minLevel. It then picks the Log
 * call from the log4j level's integer value, with the logger name as the tag and the supplied
 * layout as the message. When the record carries a throwable, that throwable is passed along as
 * well.
 */
package com.symerex.client.connect.core.log;

import android.util.Log;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log writer using android.util.Log.
 */

public final class Log4jAppender extends AppenderSkeleton {
    public static final int DEFAULT_LEVEL = 0;
    /**
     * Formats only the logger category (%c), which becomes the android log tag of each record.
     */
    public final Layout tagLayout;

    public Log4jAppender(PatternLayout layout) {
        super();
        // The name field is inherited from AppenderSkeleton; this appender always takes "f".
        name = "f";
        this.tagLayout = new PatternLayout("%c");
        // The caller's pattern formats the message body, which is why requiresLayout returns true.
        this.layout = layout;
    }

    /**
     * Nothing to release, because append writes straight to android.util.Log.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }

    @Override
    public void append(LoggingEvent event) {
        EventConstants.LogLevel level;
        // ALL and TRACE collapse to VERBOSE and FATAL joins ERROR, so the minLevel check below
        // treats them alike.
        if (((Level) event.getLevel()) == Level.ALL || ((Level) event.getLevel()) == Level.TRACE) {
            level = EventConstants.LogLevel.VERBOSE;
        }
        else if (((Level) event.getLevel()) == Level.DEBUG) {
            level = EventConstants.LogLevel.DEBUG;
        }
        else if (((Level) event.getLevel()) == Level.INFO) {
            level = EventConstants.LogLevel.INFO;
        }
        else if (((Level) event.getLevel()) == Level.WARN) {
            level = EventConstants.LogLevel.WARN;
        }
        else if (((Level) event.getLevel()) == Level.ERROR || ((Level) event.getLevel()) == Level.FATAL) {
            level = EventConstants.LogLevel.ERROR;
        }
        else {
            // any other level is logged as DEBUG
            level = EventConstants.LogLevel.DEBUG;
        }

        // Check if this log should be printed
        if (EventHub.getInstance().minLevel.ordinal() > level.ordinal()) {
            return;
        }

        // Printing goes by log4j's integer levels: 5000 TRACE, 10000 DEBUG, 20000 INFO, 30000
        // WARN, 40000 ERROR, 50000 FATAL; any other value falls to default and is not printed.
        switch (((Level) event.getLevel()).toInt()) {
            case 5000:
                // Each case passes the throwable as a third argument when there is one, so android
                // prints its stack trace with the message.
                if (event.getThrowableInformation() != null) {
                    Log.v(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
                }
                else {
                    Log.v(tagLayout.format(event), layout.format(event));
                }
                break;

            case 10000:
                if (event.getThrowableInformation() != null) {
                    Log.d(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
                }
                else {
                    Log.d(tagLayout.format(event), layout.format(event));
                }
                break;

            case 20000:
                if (event.getThrowableInformation() != null) {
                    Log.i(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
                }
                else {
                    Log.i(tagLayout.format(event), layout.format(event));
                }
                break;

            case 30000:
                if (event.getThrowableInformation() != null) {
                    Log.w(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
                }
                else {
                    Log.w(tagLayout.format(event), layout.format(event));
                }
                break;

            case 40000:
                if (event.getThrowableInformation() != null) {
                    Log.e(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
                }
                else {
                    Log.e(tagLayout.format(event), layout.format(event));
                }
                break;

            // FATAL is the only level sent to Log.wtf; ERROR keeps Log.e.
            case 50000:
                if (event.getThrowableInformation() != null) {
                    Log.wtf(tagLayout.format(event), layout.format(event), event.getThrowableInformation().getThrowable());
                }
                else {
                    Log.wtf(tagLayout.format(event), layout.format(event));
                }
                break;

            default:
                // Do nothing
                break;
        }
    }
}
