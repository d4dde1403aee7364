/*
 * Public string fields carry one PIN entry's result and the parental-control states before and
 * after it. There are no setters or defaults, so unset fields are null.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Outcome of a PIN entry and the parental-control state around it. */
public class PinInfo extends BaseLogInfo {
    @SerializedName("pin_validation_reason")
    public String PinValidationReason;

    @SerializedName("pin_successful")
    public String PinSuccessful;

    @SerializedName("parental_control_current_state")
    public String ParentalControlCurrentState;

    @SerializedName("parental_control_previous_state")
    public String ParentalControlPreviousState;
}
