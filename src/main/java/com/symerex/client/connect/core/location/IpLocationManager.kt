package com.symerex.client.connect.core.location

import android.content.Context
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceInfo
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.platform.core.rest.DmaServiceApi
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Works out the designated market area (DMA) of the device from its IP location, and keeps it up
 * to date by asking again every location poll interval while polling runs.
 */
class IpLocationManager(
    val context: Context,
    val deviceInfo: DeviceInfo,
    val locationChecker: LocationChecker,
    val clientConfig: ClientConfig,
    val profileManager: ProfileManager,
    dmaService: DmaServiceApi,
    val lifecycle: AppLifecycle,
    val loginController: LoginController
) {
    val dmaProvider = DmaProvider(dmaService)

    val dmaCache: DmaCache
        get() = dmaProvider.dmaCache

    private var pollSubscription: Subscription? = null

    /** The region the device is located in now, as last reported by the DMA lookup. */
    class RegionInfo(@JvmField val registeredRegion: String?)

    val regionInfo: RegionInfo
        get() = RegionInfo(dmaCache.value)

    /** Updates the DMA now and then every "location_poll_interval" seconds; a running poll is kept. */
    @Synchronized
    fun startDmaPolling() {
        if (pollSubscription != null) return
        val seconds = clientConfig.getInt("location_poll_interval").toLong()
        if (seconds <= 0L) return
        pollSubscription = Observable.interval(0L, seconds, TimeUnit.SECONDS, Schedulers.io())
            .concatMap { DmaUpdateTask(this).call().toObservable<Any>().onErrorResumeNext(Observable.empty()) }
            .subscribe({}, { EventHub.getInstance().error(TAG, "DMA polling stopped: {}", it) })
    }

    /** Updates the DMA once now, apart from the poll; a failed update is only logged. */
    fun refresh() {
        DmaUpdateTask(this).call().subscribeOn(Schedulers.io())
            .subscribe({}, { EventHub.getInstance().error(TAG, "DMA refresh failed: {}", it) })
    }

    @Synchronized
    fun stopDmaPolling() {
        pollSubscription?.unsubscribe()
        pollSubscription = null
    }

    companion object {
        private const val TAG = "IpLocationManager"
    }
}
