/*
 * Turns each trigger into a fresh provider fetch. It logs, then wraps a DeferredTask built from
 * the core services connector and the provider in SingleDefer, so the task's source is only
 * created on subscription, and emits the result as an Observable.
 */
package com.symerex.client.connect.core.ott

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.DeferredTask
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Function

internal class ProviderRefreshFunction(private val provider: OttAppProvider) :
    Function<Any, Any> {
    override fun apply(t: Any): Any {
        EventHub.getInstance().debug("OttAppProvider", "Refreshing Providers list")
        return io.reactivex.rxjava3.internal.operators.single.SingleDefer(
            DeferredTask(
                3,
                (AppManager.appDependencies as ConnectComponentImpl).mobiRestConnector.coreServices,
                provider
            ) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>
        ).toObservable()
    }
}
