/*
 * Carries the session start stamp of event payloads; the field is private, so the setter is the
 * only way to change the serialized value.
 */
package com.symerex.client.connect.core.log.event.context

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

/** The app session in event payloads. */
class SessionInfo : BaseLogInfo() {
    @SerializedName("session_start_timestamp")
    private var sessionStartTimeStamp: String = ""

    fun setSessionStartTimeStamp(startTime: String) {
        sessionStartTimeStamp = startTime
    }
}
