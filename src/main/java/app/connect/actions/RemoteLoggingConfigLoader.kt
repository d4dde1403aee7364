/*
 * Builds a Completable that runs CompletionAction(0), then requests the remote logging config,
 * passes each config to RemoteLoggingConfigSaver, discards the items and runs
 * UnlockLoggingAction(0) once the chain ends, all subscribed on the IO scheduler.
 */
package app.connect.actions

import android.content.Context
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.rest.CoreAPI
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads the remote logging config.
 */
class RemoteLoggingConfigLoader(
    val context: Context,
    val coreAPI: CoreAPI,
    val deviceType: String,
    val appVersion: String,
    val subscriberId: String,
    val marketId: String,
    val fallbackPartnerId: String
) : Supplier<Completable>
{
    /**
     * The partner id is resolved and the chosen request observable is built when get() is called,
     * not when the returned Completable is subscribed.
     */
    override fun get(): Completable
    {
        // The partner id request is only used when a partner id is known
        val partnerId = RemoteLoggingManager.resolvePartnerId(context)
        // The config request starts only after the first action completes; if that action throws,
        // no request is made, yet doAfterTerminate still runs.
        return Completable.fromAction(CompletionAction(0)).andThen(
            if (partnerId.isNullOrEmpty())
            {
                RxJavaInterop.toV3Observable(coreAPI.getRemoteLoggingConfig(deviceType, appVersion, "android",
                    subscriberId, marketId, fallbackPartnerId
                ))
            }
            else
            {
                RxJavaInterop.toV3Observable(coreAPI.getRemoteLoggingConfigWithPartnerId(
                    deviceType,
                    appVersion,
                    "android",
                    subscriberId,
                    marketId,
                    partnerId
                ))
            }
        ).doOnNext(RemoteLoggingConfigSaver)
            .ignoreElements()
            .doAfterTerminate(UnlockLoggingAction(0))
            .subscribeOn(Schedulers.io())
    }
}
