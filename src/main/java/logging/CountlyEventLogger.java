/*
 * Forwards log events to Countly only while the SDK is initialized. Each event is first written as
 * a verbose line to the event hub. Ordinary events with a payload are recorded as Countly events
 * with a count of 1. The exception is "Update Custom Data", whose payload map is applied to the
 * user profile as properties. Direct events send their direct-request payload to Countly's request
 * queue. Stream errors are logged rather than rethrown.
 */
package logging;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.util.StringUtils;

import java.util.Map;
import java.util.Set;

import ly.count.android.sdk.Countly;

public final class CountlyEventLogger extends LogSink {
    @Override // logging.LogSink
    public final void processEvent(LogEvent logEvent) {
        if (StringUtils.hasElements(new LogEvent[]{logEvent}) && logEvent.getPayload() != null) {
            Map map = logEvent.getPayload().getPayloadContainer();
            EventHub.getInstance().verbose("c", logEvent.getEventName() + " : " + map);
            if (Countly.sharedInstance().isInitialized()) {
                if ("Update Custom Data".equalsIgnoreCase(logEvent.getEventName())) {
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        map.put((String) entry.getKey(), entry.getValue());
                        Countly.sharedInstance().userProfile().setProperties(map);
                    }
                    // The profile is saved once, after all properties have been set.
                    Countly.sharedInstance().userProfile().save();
                } else {
                    Countly.sharedInstance().events().recordEvent(logEvent.getEventName(), map, 1);
                }
            }
        }
    }

    @Override // logging.LogSink
    public final void processDirectEvent(LogEvent logEvent) {
        if (logEvent.getPayload() != null && Countly.sharedInstance().isInitialized()) {
            Map<String, String> directRequestPayload = logEvent.getPayload().getDirectRequestPayload();
            EventHub.getInstance().verbose("c", logEvent.getEventName() + " : " + directRequestPayload);
            Countly.sharedInstance().requestQueue().addDirectRequest(logEvent.getPayload().getDirectRequestPayload());
        }
    }

    @Override // rx.Observer
    public final void onCompleted() {
    }

    @Override // rx.Observer
    public final void onError(Throwable throwable) {
        EventHub.getInstance().error("c", "Countly logging error", throwable.getMessage());
    }
}
