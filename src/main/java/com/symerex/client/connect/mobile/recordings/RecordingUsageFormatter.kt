/*
 * Formats recording usage for display. A summary with no positive allotment is treated as empty:
 * its text is white and both values show "0".
 */
package com.symerex.client.connect.mobile.recordings

import android.content.Context
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.RecordingUsageSummary
import java.text.DecimalFormat
import kotlin.math.min

class RecordingUsageFormatter(val recordingManager: RecordingManager,
                              val recordingUsageSummary: RecordingUsageSummary) {

    companion object {
        @JvmStatic
        fun hasAllottedTime(usageSummary: RecordingUsageSummary?): Boolean {
            // A null summary becomes 0, so it returns false.
            val timeAlloted = usageSummary?.time_alloted ?: 0L
            return timeAlloted > 0
        }

    }

    fun getHoursTextColor(context: Context): Int {
        // The usage colour is used only when an allotment exists.
        return if (!hasAllottedTime(recordingUsageSummary)) {
            ClientUtils.getColorCompat(context, R.color.white)
        } else {
            ClientUtils.getColorCompat(context, R.color.mobile_recording_hours_used_text_color)
        }
    }

    // number of hours used with up to 1 decimal place
    fun getHoursUsed(): String {
        return if (!hasAllottedTime(recordingUsageSummary)) {
            "0";
        } else {
            val usedTime = recordingUsageSummary.time_used
            val allottedTime = recordingUsageSummary.time_alloted
            // the used time is capped at the allotted time
            val timeUsed = min(usedTime, allottedTime)
            // Example: with 95 used and 120 allotted, 95 / 60 = 1.583, formatted as "1.6". With
            // 200 used, the value is capped to 120 and shows "2".
            DecimalFormat("0.#").format(timeUsed.toFloat() / 60)
        }
    }

    fun getHoursAllotted(): String {
        return if (!hasAllottedTime(recordingUsageSummary)) {
            "0"
        } else {
            (Math.round(recordingUsageSummary.time_alloted / 60.0)).toString()
        }
    }

}
