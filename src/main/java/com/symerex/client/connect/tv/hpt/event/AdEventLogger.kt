/*
 * Turns ad failures, view impressions and playback actions into HPT log events and tracking-url
 * firings. Error and view reports fill a shared MacroRegistry with per-ad values and expand the
 * ad's tracking urls through it. They then pass the expanded urls and a click map to
 * AdEventExecutor.trackEvents. Error reports also pass an HPTErrorInfo to j_2.publishHptError.
 * Playback reports fire no urls and publish an HPTPlaybackEvent on EventHub.
 */
package com.symerex.client.connect.tv.hpt.event

import androidx.appcompat.widget.j_2
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.hpt.HPTCommonInfo
import com.symerex.client.connect.core.log.event.hpt.HPTErrorInfo
import com.symerex.client.connect.core.log.event.hpt.HPTPlaybackEvent
import com.symerex.client.connect.core.log.event.hpt.HPTPlaybackInfo
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.hpt.util.MacroRegistry
import com.symerex.client.util.TimeUtils

/**
 * Logs all HPT logging ad events.
 */
class AdEventLogger(private val eventLogger: j_2) {
    val executor = AdEventExecutor(eventLogger)
    /**
     * The registry lives as long as the logger and nothing here clears it. Keys set by
     * reportAdError are therefore still registered when executeHPTViewEvents, which sets only
     * [TILE_POSITION], expands its urls.
     */
    val macroValues = MacroRegistry()

    /**
     * Before any expansion, a null error, errorMessage or callToAction is registered as an empty
     * string, and a missing adData.adError message is registered as NA.
     */
    fun reportAdError(adItem: AdItem, error: String?, errorMessage: String?, errorDetail: String, diagnosticCode: String) {
        val adData = adItem.adData
        val hptCommonInfo = executor.commonInfo(adItem)

        macroValues.putReplacement("[TILE_POSITION]", adItem.position.toString())
        macroValues.putReplacement("[ERROR_CODE]", error ?: "")
        macroValues.putReplacement("[ToUnixTimeMilliseconds]", TimeUtils.currentUnixTimeMillis().toString())
        macroValues.putReplacement("[LINE_ITEM_ID]", adItem.lineItemId)
        macroValues.putReplacement("[EXTERNAL_PROVIDER_ID]", adData.externalProviderId.toString())
        macroValues.putReplacement("[CTA]", adData.callToAction ?: "")
        macroValues.putReplacement("[ad_error.error_message]", adData.adError?.errorMessage ?: "NA")
        // The message is expanded with the keys above first. The expanded text, not the raw one,
        // is then registered as [ERROR_MESSAGE] and put into the error info.
        val errorMessageExpanded = macroValues.replaceMacros(errorMessage ?: "")
        macroValues.putReplacement("[ERROR_MESSAGE]", errorMessageExpanded)
        val errorEventsUrls = adData.trackingInfo?.errorEventsUrls
        val expandedUrls = macroValues.replaceMacrosAll(errorEventsUrls)
        // Each expanded url maps to -1. Since associateWith keeps one key per distinct url, two
        // identical expanded urls give a single entry.
        val clickMap: MutableMap<String, Int> = expandedUrls.associateWith { -1 }.toMutableMap()
        val info = HPTErrorInfo()
        info.setErrorCode(error)
        info.setErrorMessage(errorMessageExpanded)
        info.setErrorDetail(errorDetail)
        info.setDiagnosticCode(diagnosticCode)
        info.setResponseCode(null)
        // The first argument comes from the unexpanded urls: toSet drops duplicates,
        // executor.urlsText receives the set, and toString writes the result, giving "[]" when the
        // ad has no error urls.
        j_2.publishHptError(
            (errorEventsUrls?.let { (errorEventsUrls?.toSet()?.let { it1 ->
                executor.urlsText(
                    it1
                )
            } ?: emptyList()) } ?: emptyList<String>()).toString(),
            info,
            hptCommonInfo
        )
        executor.trackEvents(adItem, expandedUrls, clickMap, true, AdEventExecutor.HPTEventType.ERROR_EVENT)
    }

    /**
     * Fires the view tracking urls of the ad now shown, with its tile position filled in; with
     * triggerEnabled false the urls are only reported.
     */
    fun executeHPTViewEvents(adItem: AdItem, triggerEnabled: Boolean) {
        macroValues.putReplacement("[TILE_POSITION]", adItem.position.toString())
        val viewUrls = macroValues.replaceMacrosAll(adItem.adData.trackingInfo?.viewEventsUrls)
        executor.trackEvents(adItem, viewUrls, viewUrls.associateWith { -1 }.toMutableMap(), triggerEnabled,
            AdEventExecutor.HPTEventType.VIEW_EVENT)
    }

    /**
     * A null item publishes nothing. Otherwise the four values go into one HPTPlaybackInfo,
     * published with the executor's common info for that ad.
     */
    fun reportPlaybackEvent(actionText: String?, videoEndReason: String?, hptContext: String?,
                            contentDuration: Double, item: AdItem?) {
        if (item != null) {
            val commonInfo = executor.commonInfo(item)
            val playbackInfo = HPTPlaybackInfo().apply {
                setAction(actionText)
                setVideoEndReason(videoEndReason)
                setHptContext(hptContext)
                setContentDuration(contentDuration)
            }

            EventHub.getInstance().publish(HPTPlaybackEvent(playbackInfo, commonInfo))
        }
    }

    /**
     * Logs error information for a ad.
     */
    fun logErrorInfo(failoverUrls: List<String>?, errorCode: String?, errorMessage: String?,
                     errorDetail: String?, diagnosticCode: String, commonInfo: HPTCommonInfo?,
                     responseCode: String?) {
        val info = HPTErrorInfo().apply {
            setErrorCode(errorCode)
            setErrorMessage(errorMessage)
            setErrorDetail(errorDetail)
            setDiagnosticCode(diagnosticCode)
            setResponseCode(responseCode)
        }
        // Unlike reportAdError, this expands no macros and fires no urls. A null failoverUrls
        // gives "[]", and commonInfo and responseCode pass through as given.
        j_2.publishHptError(
            (failoverUrls?.let { executor.urlsText(it.toSet()) } ?: emptyList<String>()).toString(),
            info,
            commonInfo
        )
    }

    companion object {
        /**
         * This reads the ad's error urls but only reports them. Messages are not expanded, the
         * response code is null and trackEvents is never called.
         */
        fun logErrorEvent(logger: AdEventLogger, adItem: AdItem, errorCode: String?, errorMessage: String, errorDetail: String, diagnosticCode: String) {
            val info = HPTErrorInfo()
            val errorEventsUrls = adItem.adData.trackingInfo?.errorEventsUrls
            val commonInfo = logger.executor.commonInfo(adItem)
            info.setErrorCode(errorCode)
            info.setErrorMessage(errorMessage)
            info.setErrorDetail(errorDetail)
            info.setDiagnosticCode(diagnosticCode)
            info.setResponseCode(null)
            j_2.publishHptError(
                (errorEventsUrls?.let { it1 ->
                    logger.executor.urlsText(it1.toSet())
                } ?: emptyList<String>()).toString(),
                info,
                commonInfo
            )
        }
    }
}
