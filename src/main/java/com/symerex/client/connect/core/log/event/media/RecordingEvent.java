/*
 * Builds a recording log event for any action name, with a payload of user and display-content
 * sections. The action name is mapped to a RetaEventEnum value. Only the four recording actions
 * get a reta payload, and it is built from the display-content section alone.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.LogEvent;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.RetaEventEnum;

import kotlinx.serialization.json.JsonObject;

/**
 * Log event for recording-related actions.
 * A reta payload is only set for these event names:
 * <ul><li>Scheduled Recording</li>
 * <li>Cancelled Recording</li>
 * <li>Updated Recording</li>
 * <li>Deleted Recording</li></ul>
 */
public class RecordingEvent extends LogEvent {
    public RecordingEvent(String actionName) {
        super(actionName);

        setPayload(new EventPayload.Builder(actionName)
                .userInfo()
                .displayContentInfo()
                .build());

        RetaEventEnum payloadFunction;

        // Matching is exact and case-sensitive, so "scheduled recording" falls to the default and
        // leaves payloadFunction null. A null actionName makes this switch throw
        // NullPointerException.
        switch (actionName){
            case "Scheduled Recording":
                payloadFunction = RetaEventEnum.SCHEDULED_RECORDING;
                break;
            case "Cancelled Recording":
                payloadFunction = RetaEventEnum.CANCELLED_RECORDING;
                break;
            case "Updated Recording":
                payloadFunction = RetaEventEnum.UPDATED_RECORDING;
                break;
            case "Deleted Recording":
                payloadFunction = RetaEventEnum.DELETED_RECORDING;
                break;
            default:
                payloadFunction = null;
                break;
        }

        // For any other action name setRetaPayload is skipped, while the main payload above is
        // still set.
        if (payloadFunction != null) {
            setRetaPayload(() -> createRetaPayload(payloadFunction));
        }
    }

    /**
     *
     * @param payloadFunction One of RetaEventEnum.SCHEDULED_RECORDING, RetaEventEnum.CANCELLED_RECORDING,
     *                        RetaEventEnum.UPDATED_RECORDING, or RetaEventEnum.DELETED_RECORDING
     * @return The JsonObject payload
     */
    public static JsonObject createRetaPayload(RetaEventEnum payloadFunction) {
        return new EventPayload.Builder(payloadFunction)
                .displayContentInfo()
                .buildRetaPayload();
    }
}
