/*
 * Logs a "Viewed Screen" analytics event. Each construction stores the screen name in the shared
 * EventHub screen info and attaches a payload with user, display-content and referrer sections. It
 * also increments the session's request count and attaches a Reta event supplier. A separate
 * static path builds the Reta JSON payload with its own set of sections and does not need an
 * instance.
 */
package com.symerex.client.connect.core.log.event.screen;

import analytics.events.AnalyticsEventSupplier;

import com.symerex.client.connect.core.lifecycle.SessionManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

public class ViewedScreenEvent extends LogEvent {
  /**
   * Constructor
   *
   * @param screenName name of screen
   */
  public ViewedScreenEvent(final String screenName) {
    super("Viewed Screen");

    // This runs before the payload is built, so the shared screen info already holds the new name
    // when the builder runs.
    EventHub.getInstance().screenViewInfo.updateScreenName(screenName);

    // Build event payload
    final EventPayload analyticsPayload = new EventPayload.Builder(
        "Viewed Screen")
        .userInfo()
        .displayContentInfo()
        .referrerInfo()
        .build();
    setPayload(analyticsPayload);

    // Incremented once per event constructed. Creating an event that is never sent still raises
    // the count.
    SessionManager.getInstance().requestCount++;

    // Set the new Reta event data in the model
    setRetaPayload(new AnalyticsEventSupplier(2));
  }

  /**
   * Static and parameterless: the payload depends only on the sections the builder collects, not
   * on any screen name passed here.
   */
  public static JsonObject createRetaPayload() {
    return buildRetaPayloadJson();
  }

  private static JsonObject buildRetaPayloadJson() {
    // Uses the enum event type and adds filters, screen instance id and session screen count,
    // sections that the constructor's payload does not include.
    return new EventPayload.Builder(RetaEventEnum.VIEWED_SCREEN)
            .displayContentInfo()
            .referrerInfo()
            .filters()
            .screenInstanceId()
            .sessionScreenCount()
            .buildRetaPayload();
  }
}
