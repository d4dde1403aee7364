/*
 * Writes log lines through log4j and doubles as a sink that prints structured events. The static
 * log method formats the message and prefixes the thread name. It then maps the event level to a
 * log4j level and logs through the logger named by the tag. Exceptions from log4j fall back to
 * Android's error log. When the stream reports an error, the subscription the event hub keeps
 * under key "b" is unsubscribed and removed.
 */
package logging;

import org.slf4j.helpers.MessageFormatter;
import android.util.Log;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.log.event.EventTypeAttributes;
import com.symerex.client.util.StringUtils;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

import rx.Subscription;

public final class LogExecutor extends LogSink {
    public static final String LOG_TAG = EventHub.class.getCanonicalName();

    public static void log(String tag, EventConstants.LogLevel logLevel, String threadName, String message, Object... args) {
        boolean hasText = StringUtils.hasText(message);
        if (hasText) {
            // Arguments are applied only when there is at least one and the first is non-null.
            // Otherwise the message is used as written.
            boolean hasArgs = StringUtils.hasElements(args) && args[0] != null;
            if (hasArgs) {
                // A {} placeholder selects SLF4J-style formatting; otherwise the message is
                // treated as a String.format pattern. For example, "id {}" and "id %d" with 5 both
                // give "id 5".
                if (message.contains("{}")) {
                    message = MessageFormatter.arrayFormat(message, args, null).getMessage();
                } else {
                    message = String.format(message, args);
                }
            }
        } else {
            // A missing or empty message becomes null, so the line ends in "null".
            message = null;
        }
        String line = "Thread: [" + threadName + "] - " + message;
        try {
            if (!StringUtils.hasText(line)) {
                return;
            }
            org.apache.log4j.Logger logger = LogManager.getLogger(tag);
            // The hub's class name serves as log4j's caller class name for finding the caller
            // location.
            String callerFqcn = LOG_TAG;
            // DEBUG is the default for a null or unlisted level.
            Level level = Level.DEBUG;
            if (logLevel == EventConstants.LogLevel.VERBOSE) {
                level = Level.TRACE;
            } else if (logLevel == EventConstants.LogLevel.DEBUG) {
                level = Level.DEBUG;
            } else if (logLevel == EventConstants.LogLevel.INFO) {
                level = Level.INFO;
            } else if (logLevel == EventConstants.LogLevel.WARN) {
                level = Level.WARN;
            } else if (logLevel == EventConstants.LogLevel.ERROR) {
                level = Level.ERROR;
            }
            logger.log(callerFqcn, level, line, null);
        } catch (Exception e) {
            Log.e(tag, "Exception during logging :" + e.toString());
        }
    }

    @Override // logging.LogSink
    public final void processEvent(LogEvent logEvent) {
        EventTypeAttributes attributes = logEvent.getEventTypeAttributes();
        if (attributes != null && StringUtils.hasText(attributes.EventCategory)) {
            // The four values fill the {} placeholders in order, so the SLF4J formatting path is
            // taken.
            log("ConsoleLogger", EventConstants.LogLevel.VERBOSE, Thread.currentThread().getName(), "Event {}/{}/{} Payload {}", attributes.EventCategory, attributes.EventClass, attributes.EventType, logEvent.getPayload());
        }
    }

    @Override // logging.LogSink
    public final void processDirectEvent(LogEvent logEvent) {
        // Direct events are printed the same way as ordinary ones.
        processEvent(logEvent);
    }

    @Override // rx.Observer
    public final void onCompleted() {
    }

    @Override // rx.Observer
    public final void onError(Throwable throwable) {
        Log.e("b", "Exception during logging :" + throwable.toString());
        EventHub instance = EventHub.getInstance();
        HashMap hashMap = instance.subscriptions;
        if (hashMap.containsKey("b")) {
            Subscription subscription = (Subscription) hashMap.get("b");
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            hashMap.remove("b");
        }
    }
}
