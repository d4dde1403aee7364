/*
 * Captures the common fields attached to the HPT click, view, error and playback payloads. The
 * constructor takes the ad-specific values and reads the rest from shared singletons at
 * construction time: the carousel name and screen-enter stamp come from the event hub's hptInfo,
 * the screen name from its screenViewInfo, and the iteration count from the session manager's
 * requestCount. Each instance is therefore a snapshot, and those hub values must be set before it
 * is built.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.BaseLogInfo
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.TimeUtils
import java.util.Objects
import kotlin.math.max

class HPTCommonInfo(
    lineItemId: String,
    clickToAction: String,
    correlator: ULong,
    tilePosition: Int
) : BaseLogInfo() {
    @SerializedName("size")
    private var size: String = "292x30"

    @SerializedName("screen_name")
    private var screenName: String = "NA"

    @SerializedName("line_item_id")
    private var lineItemID: String

    @SerializedName("click_to_action")
    private var clickToAction: String


    @SerializedName("correlator")
    private var correlator: ULong

    @SerializedName("tile_position")
    private var tilePosition: Int

    @SerializedName("carousel_name")
    var carouselName: String?

    @SerializedName("iteration_count")
    private var iterationCount: Int

    /**
     * Difference between screen enter time stamp to current time stamp if positive otherwise zero
     */
    @SerializedName("time_on_screen")
    private var timeOnScreen: Long


    init {
        this.lineItemID = lineItemId
        this.clickToAction = clickToAction
        this.correlator = correlator
        this.tilePosition = tilePosition
        this.carouselName = EventHub.getInstance().hptInfo.carouselName
        this.screenName = EventHub.getInstance().screenViewInfo.ScreenName
        this.iterationCount = SessionManager.getInstance().requestCount
        // Holds the time since the screen was entered, clamped at zero: entered at 1000 with now
        // at 1450 gives 450, while a stamp ahead of now, such as 2000, gives -550 and is stored as
        // 0.
        this.timeOnScreen = max(0L, TimeUtils.currentTime() - EventHub.getInstance().hptInfo.screenEnterTimeStamp)

    }


    /**
     * Equality uses only the ad identity fields, leaving out screenName, iterationCount and
     * timeOnScreen, so two snapshots of the same ad taken at different moments compare equal.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val hptCommonInfo = o as HPTCommonInfo

        if (lineItemID != hptCommonInfo.lineItemID) return false
        if (clickToAction != hptCommonInfo.clickToAction) return false
        if (size != hptCommonInfo.size) return false
        if (correlator != hptCommonInfo.correlator) return false
        var result = carouselName != hptCommonInfo.carouselName
        if (result) return false
        return tilePosition == hptCommonInfo.tilePosition

    }

    override fun hashCode(): Int {
        return Objects.hash(
            lineItemID,
            clickToAction,
            size,
            correlator,
            carouselName,
            tilePosition
        )
    }

}
