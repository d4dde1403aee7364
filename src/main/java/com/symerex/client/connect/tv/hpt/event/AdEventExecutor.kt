package com.symerex.client.connect.tv.hpt.event

import androidx.appcompat.widget.j_2
import app.deferred.TaskDispatchRunnable
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.LogEvent
import com.symerex.client.connect.core.log.event.hpt.HPTClickPayloadProvider
import com.symerex.client.connect.core.log.event.hpt.HPTCommonInfo
import com.symerex.client.connect.core.log.event.hpt.HPTViewPayloadProvider
import com.symerex.client.connect.core.log.event.RetaEventEnum
import com.symerex.client.connect.tv.hpt.ui.AdItem
import ff.UrlTriggerTask
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Fires an ad's tracking urls off the main thread and publishes an HPT click or view event with
 * the status of each url after every request.
 */
class AdEventExecutor(val eventLogger: j_2) {
    val urlTriggerService = UrlTriggerService()
    /** The latest tracking run; the menu disposes it when it leaves. */
    var observer = CallbackCompletableObserver(ErrorLogConsumer<Throwable>(this), TaskDispatchRunnable(this, 7))

    enum class HPTEventType { VIEW_EVENT, CLICK_EVENT, ERROR_EVENT }

    /** Sends a GET to each tracking url; the response body is not read. */
    class UrlTriggerService {
        private val client = OkHttpClient()

        fun triggerUrl(url: String): Response =
            client.newCall(Request.Builder().url(url).build()).execute().also { it.close() }
    }

    fun commonInfo(adItem: AdItem): HPTCommonInfo = HPTCommonInfo(
        adItem.lineItemId,
        adItem.adData.callToAction ?: "",
        EventHub.getInstance().hptSuccessInfo.hptCorrelator,
        adItem.position
    )

    fun urlsText(urls: Set<String>): List<String> = urls.toList()

    /** With triggerEnabled false no request goes out and every url counts as 200. */
    fun trackEvents(item: AdItem, urls: List<String>, urlStatus: MutableMap<String, Int>,
                    triggerEnabled: Boolean, type: HPTEventType) {
        val run = CallbackCompletableObserver(ErrorLogConsumer<Throwable>(this), TaskDispatchRunnable(this, 7))
        observer = run
        Completable.fromAction(UrlTriggerTask(urls, item, this, urlStatus, triggerEnabled, type, commonInfo(item)))
            .subscribeOn(Schedulers.io())
            .subscribe(run)
    }

    /** Error urls are reported by AdEventLogger itself before tracking, so only clicks and views publish here. */
    fun reportUrl(item: AdItem, urlStatus: Map<String, Int>, triggerEnabled: Boolean, type: HPTEventType,
                  commonInfo: HPTCommonInfo) {
        val urls = urlStatus.entries.map { "${it.key}:${it.value}" }.toString()
        val payload = when (type) {
            HPTEventType.CLICK_EVENT -> HPTClickPayloadProvider(commonInfo, urls)
            HPTEventType.VIEW_EVENT -> HPTViewPayloadProvider(commonInfo, urls, urlStatus.values.all { it in 200..299 })
            HPTEventType.ERROR_EVENT -> return
        }
        val event = LogEvent(if (type == HPTEventType.CLICK_EVENT) RetaEventEnum.HPT_CLICK_EVENT.eventName
                             else RetaEventEnum.HPT_VIEW_EVENT.eventName)
        event.setRetaPayload(payload)
        EventHub.getInstance().publish(event)
        logDebug("Reported ${type.name} for ad ${item.title}, triggered: $triggerEnabled")
    }

    fun logError(message: String) {
        EventHub.getInstance().error(TAG, message)
    }

    companion object {
        const val TAG = "AdEventExecutor"

        fun logEvent(message: String) {
            EventHub.getInstance().info(TAG, message)
        }

        fun logDebug(message: String) {
            EventHub.getInstance().debug(TAG, message)
        }
    }
}
