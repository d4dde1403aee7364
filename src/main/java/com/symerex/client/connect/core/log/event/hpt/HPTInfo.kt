/*
 * Holds the current carousel name and the time the screen was entered, which HPTCommonInfo reads
 * when it computes time on screen.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.BaseLogInfo
import com.symerex.client.util.TimeUtils
import java.util.Objects

class HPTInfo : BaseLogInfo() {

    var carouselName: String? = null
        set

    /**
     * Starts at construction time, and because the setter is private, only resetScreenEnterTime
     * can update it afterwards.
     */
    var screenEnterTimeStamp: Long = TimeUtils.currentTime()
        private set
        get


    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val hptInfo = o as HPTInfo

        if (screenEnterTimeStamp != hptInfo.screenEnterTimeStamp) return false
        return if (carouselName != hptInfo.carouselName) false else true

    }

    override fun hashCode(): Int {
        return Objects.hash(screenEnterTimeStamp, carouselName)
    }

    fun resetScreenEnterTime() {
        this.screenEnterTimeStamp = TimeUtils.currentTime()
    }
}
