/*
 * Requests the cache-buster value from the core REST service on each accept call and sends the
 * outcome to consumers that share one polling manager. A failed request is replaced by the
 * observable that CacheBusterRetryHandler builds from the manager and retry count, and a request
 * that completes empty emits false instead. Values go to CacheBusterResultConsumer and errors go
 * to CacheBusterErrorConsumer.
 */
package com.symerex.client.connect.core.cacheBuster

import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.util.DeviceUtils
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions
import app.cachebuster.CacheBusterPollingManager
import app.connect.component.ConnectComponentImpl as AppComponent

/**
 * Fetches the CacheBuster information from the cloud and hands the result to [CacheBusterPollingManager].
 */
class CacheBusterFetcher(
    private val manager: CacheBusterPollingManager, private val retries: Int
) : Consumer<Long> {
    /**
     * The emitted Long is unused: each call only starts one new request and subscription.
     */
    override fun accept(ignored: Long) {
        val context = (AppManager.getAppDependencies() as AppComponent).appDependencies.contextProvider.get()
        val coreServices: CoreAPI = (AppManager.getAppDependencies() as AppComponent).getMobiRestConnector().coreServices
        val observable = coreServices.getCacheBusterResponse(
            DeviceUtils.getDeviceId(context),
            AppManager.getDeviceType().toString(),
            AppManager.getDeviceModel(),
            Build.VERSION.RELEASE,
            "android",
            Build.MODEL
        )
            .map(CacheBusterResponseMapper)
        val observable_timeout = CacheBusterRetryHandler(
            manager,
            retries
        )
        // The REST call returns an older RxJava observable, so it is converted to RxJava 3 before
        // the operators below are applied.
        val source = RxJavaInterop.toV3Observable(
            observable
        )
        source
            .onErrorResumeNext(observable_timeout)
            .switchIfEmpty(Observable.just(false))
            .subscribe(
                CacheBusterResultConsumer(manager), CacheBusterErrorConsumer(manager),
                Functions.EMPTY_ACTION
            )
    }
}
