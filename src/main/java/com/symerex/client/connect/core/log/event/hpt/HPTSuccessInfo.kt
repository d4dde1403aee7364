/*
 * Carries the outcome details of an HPT ad load for logging, with a Gson key name on each field.
 * Callers fill the public fields after construction. The counts and cache age start at -1, and the
 * three lateinit strings have no value until they are assigned.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseLogInfo

class HPTSuccessInfo : BaseLogInfo() {

    @SerializedName("diagnostic_code")
    lateinit var diagnosticCode: String

    @SerializedName("correlator")
    var hptCorrelator: ULong = 0u

    @SerializedName("iteration_count")
    var adsIterationCount: Int = 0

    /**
     * This field and the four counts below default to -1, so an object whose counts were never set
     * differs in equals from one that recorded zeros.
     */
    @SerializedName("cache_max_age")
    var cacheMaxAge: Int = -1

    /**
     * Total number of Loaded ad.
     */
    @SerializedName("loaded_count")
    var adsLoadedCount: Int = -1

    /**
     * Total number of valid ad.
     */
    @SerializedName("valid_count")
    var adsValidCount: Int = -1

    /**
     * Total number of invalid ad.
     */
    @SerializedName("invalid_count")
    var adsInvalidCount: Int = -1

    @SerializedName("discarded_count")
    var adsDiscardedCount: Int = -1

    /**
     * Carousal Name
     */
    @SerializedName("carousel_name")
    var carousalName: String = "NA"

    @SerializedName("error_detail")
    lateinit var errorDetail: String

    @SerializedName("error_message")
    lateinit var errorMessage: String

    @SerializedName("duration_ms")
    var durationMs: Long = 0L

    /**
     * Compares all twelve fields. Reading diagnosticCode, errorDetail and errorMessage throws
     * UninitializedPropertyAccessException if any of them is still unassigned, so both objects
     * need those strings set first.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val hptSuccessInfo = o as HPTSuccessInfo

        if (hptCorrelator != hptSuccessInfo.hptCorrelator) return false
        if (adsLoadedCount != hptSuccessInfo.adsLoadedCount) return false
        if (adsInvalidCount != hptSuccessInfo.adsInvalidCount) return false
        if (adsValidCount != hptSuccessInfo.adsValidCount) return false
        if (adsDiscardedCount != hptSuccessInfo.adsDiscardedCount) return false
        if (adsIterationCount != hptSuccessInfo.adsIterationCount) return false
        if (cacheMaxAge != hptSuccessInfo.cacheMaxAge) return false
        if (diagnosticCode != hptSuccessInfo.diagnosticCode) return false
        if (carousalName != hptSuccessInfo.carousalName) return false
        if (errorDetail != hptSuccessInfo.errorDetail) return false
        if (errorMessage != hptSuccessInfo.errorMessage) return false
        return durationMs == hptSuccessInfo.durationMs

    }

    /**
     * Folds the same twelve fields as equals using the 31 multiplier, letting Int overflow wrap,
     * so equal objects hash alike; it carries the same lateinit precondition as equals.
     */
    override fun hashCode(): Int {
        var result = hptCorrelator.hashCode()
        result = 31 * result + adsLoadedCount
        result = 31 * result + adsInvalidCount
        result = 31 * result + adsValidCount
        result = 31 * result + adsDiscardedCount
        result = 31 * result + adsIterationCount
        result = 31 * result + cacheMaxAge
        result = 31 * result + diagnosticCode.hashCode()
        result = 31 * result + carousalName.hashCode()
        result = 31 * result + errorDetail.hashCode()
        result = 31 * result + errorMessage.hashCode()
        result = 31 * result + durationMs.hashCode()
        return result
    }
}
