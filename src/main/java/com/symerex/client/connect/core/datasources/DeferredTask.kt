/*
 * Supplies deferred work for several callers, with caseId choosing which target and value types
 * are cast and what stream or result is built. Each case casts target and value to the types it
 * expects, so a mismatched pairing fails with a ClassCastException when get runs. Case 0 switches
 * a SwitchingDataSource over to its second source, case 3 gathers every OTT provider page by page,
 * and the other cases build profile, PIN validation, recording-detail and emergency-alert work.
 */
package com.symerex.client.connect.core.datasources

import rx.internal.util.BlockingUtils
import alert.AudioUrlFetcher
import java.net.URL
import alert.EasAlertService
import alert.HttpClientHolder
import blocking.SingleResultSubscriber
import app.callback.CallbackDispatcher2
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.MultiCallback
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.presenters.BadgeLoader
import com.symerex.client.connect.core.recording.ProgressiveRecordingController
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.OttProviderResponse
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.platform.identity.dto.TokensRequest
import app.deferred.SwitchingConsumer
import platform.AppConfig
import io.reactivex.rxjava3.exceptions.Exceptions
import app.flags.FeatureOverrides
import io.reactivex.rxjava3.internal.operators.maybe.MaybeOnErrorNext
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapMaybe
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import app.parental3.AuthRepository
import app.connect.search.RecordingSeriesTransform

class DeferredTask(val caseId: Int, val target: Any?, val value: Any?) : io.reactivex.rxjava3.functions.Supplier<Any?> {

    /**
     * Everything below is read when get is called, not when the task is built, so it sees the
     * state at that later moment.
     */
    override fun get(): Any? {
        when (caseId) {
            0 -> {
                val switchingSource = target as SwitchingDataSource
                // A null composite request is allowed and leaves the fallback request null.
                val compositeRequest = value as FallbackCompositeRequest?
                val source = switchingSource.secondSource
                // Storing the second source and the fallback request makes later fetchPage calls
                // on the switching source keep loading from the second source with that request.
                switchingSource.activeSource = source
                val fallbackRequest = compositeRequest?.fallbackRequest
                switchingSource.lastRequest = fallbackRequest
                return source.load(fallbackRequest)
            }
            1 -> return (target as ProfileManager).updateProfileSingle(value as Profile)
            2 -> return (target as ProfileManager).removeProfileWithCheck(value as String)
            3 -> {
                val coreApi = target as CoreAPI
                val provider = value as OttAppProvider
                EventHub.getInstance().debug("OttAppProvider", "Providers.json triggered")
                val totalList = ArrayList<Any?>()
                // Offsets advance in steps of 50, the same page size requested from
                // getOttProviders.
                var targetOffset = 0
                do {
                    val notSupportOttPlayback = ClientUtils.notSupportOTTPlayback()
                    var providerType: String?
                    if (!notSupportOttPlayback && isSuperAggregationSupported()) {
                        val uxMode = provider.uxModeProvider.uXMode
                        // The unmanaged map is used only when the app is not managed and the
                        // super-aggregation override is not both enabled and switched on;
                        // otherwise the managed map is used.
                        val providerTypes: Map<String, String> =
                            if (!AppConfig.settings.isManaged && !(FeatureOverrides.SuperAggregation.isSuperAggregationOverridesEnabled
                                        && FeatureOverrides.SuperAggregation.isSuperAggregationEnabled())
                            ) provider.superAggregationProviderTypes.unmanaged else provider.superAggregationProviderTypes.managed

                        // A UX mode with no entry or an empty entry falls back to the "default"
                        // key, which may itself be absent and leave providerType null.
                        providerType =
                            if (providerTypes.containsKey(uxMode) && StringUtils.isNotEmpty(providerTypes[uxMode])) providerTypes[uxMode] else providerTypes["default"]
                    } else {
                        providerType = provider.config.getRaw("provider_type_if_superaggregation_disabled") as String?
                    }
                    // Appends ott_vod only when HPT is on, OTT playback is supported and the type
                    // is non-null and lacks it; for example "movies" becomes "movies,ott_vod". The
                    // match is case-sensitive.
                    if (ClientUtils.isHptEnabled && !ClientUtils.notSupportOTTPlayback() && providerType != null && !providerType.contains(
                            "ott_vod", false
                        )
                    ) {
                        providerType += ",ott_vod"
                    }
                    // The provider type is recomputed on every pass, so each page request uses the
                    // current flags.
                    val providerCall: rx.Single<OttProviderResponse> =
                        coreApi.getOttProviders(providerType, targetOffset, 50)
                    // Blocks until the single emits its value or its error
                    val resultReference = AtomicReference<Any?>()
                    val errorReference = AtomicReference<Any?>()
                    val latch = CountDownLatch(1)
                    BlockingUtils.awaitForComplete(
                        latch,
                        providerCall.subscribe(SingleResultSubscriber(resultReference, latch, errorReference))
                    )
                    // An error on any page aborts the whole loop, and providers gathered from
                    // earlier pages are discarded.
                    val error = errorReference.get() as Throwable?
                    if (error != null) {
                        Exceptions.propagate(error)
                        throw NullPointerException()
                    }
                    // Pages are appended in request order.
                    val response = resultReference.get() as OttProviderResponse
                    totalList.addAll(response.providers)
                    // The loop runs at least once and continues while the server total exceeds the
                    // next offset. For example, a total of 120 gives calls at offsets 0, 50 and
                    // 100, and the loop stops once the offset reaches 150.
                    targetOffset += 50
                } while (response.total > targetOffset)
                // Every network call has finished synchronously inside get before this Single is
                // created.
                return io.reactivex.rxjava3.core.Single.just(totalList)
            }
            4 -> {
                val repository = target as AuthRepository
                val pin = value as String?
                val userId = repository.authController.getUserId()
                // The PIN, the current refresh token and the device ID go into the request body,
                // while the user ID and access token are passed to validatePin separately.
                val request = TokensRequest()
                request.setPin(pin)
                val authController: AuthController = repository.authController
                request.setRefreshToken(authController.getRefreshToken())
                request.setDeviceId(DeviceUtils.getDeviceId(repository.context))
                val accessToken = authController.getAccessToken()
                // Converts the RxJava 1 single from the auth API into an RxJava 3 Single.
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(
                    repository.authApi.validatePin("retry_with_updated_auth_in_body", userId, accessToken, request)
                )
            }
            5 -> {
                val controller = target as ProgressiveRecordingController
                val programId = value as String
                return controller.api.fetchRecordingDetailsByProgramIdV53(programId)
            }
            else -> {
                // Any caseId not matched above is treated as an emergency alert.
                val alertService = target as EasAlertService
                val alert = value as Alert
                val completable: io.reactivex.rxjava3.core.Completable
                // An alert whose id equals the stored last_ean_alert_id is skipped with an empty
                // completable, so the same alert is not shown twice.
                if (alertService.preferences.preferences.getString(
                        "last_ean_alert_id",
                        ""
                    ) == alert.alert_id
                ) {
                    EventHub.getInstance().debug(
                        "TVEASAlertListener",
                        "not showing alert id {}, already showed this alert",
                        alert.alert_id
                    )
                    completable = io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                } else {
                    val singleObserve: io.reactivex.rxjava3.core.Single<*>
                    // Without an audio URL, the alert goes straight to a single built from
                    // BadgeLoader, and the audio steps are skipped.
                    if (StringUtils.isEmpty(alert.audio_url)) {
                        EventHub.getInstance()
                            .debug("TVEASAlertListener", "No audio_url in alert, rendering UI without audio")
                        val task = BadgeLoader(1, alertService, alert)
                        singleObserve = io.reactivex.rxjava3.internal.operators.single.SingleFromCallable(task)
                    } else {
                        val safeClient = HttpClientHolder(alertService.httpClient)
                        val audioTask = AudioUrlFetcher(alertService, alert)
                        // The audio chain fetches the URL in a callable and turns it into a Maybe
                        // through a function that uses the alert service's HTTP client. Any error
                        // is replaced by the fallback Maybe, and the value is then mapped with
                        // SwitchingConsumer.
                        val single = io.reactivex.rxjava3.internal.operators.single.SingleFromCallable(audioTask)

                        val imgTask = RecordingSeriesTransform(3, alertService, safeClient)
                        val maybe = SingleFlatMapMaybe(single, imgTask as io.reactivex.rxjava3.functions.Function<URL, io.reactivex.rxjava3.core.MaybeSource<Any?>>)
                        val fallback = MappingFunction(13)
                        val observable = MaybeOnErrorNext(maybe, fallback as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.MaybeSource<Any?>>)
                        val consumer = SwitchingConsumer(2, alertService, alert)
                        val peeked = observable.map<Any>(consumer as io.reactivex.rxjava3.functions.Function<Any?, Any>)
                        // With a null default value, an empty Maybe makes this Single fail with
                        // NoSuchElementException, and that failure reaches the error handler
                        // below.
                        singleObserve = io.reactivex.rxjava3.internal.operators.maybe.MaybeToSingle<Any>(peeked, null)
                    }
                    // Work is subscribed on the io scheduler and results arrive on the Android
                    // main thread, so the MultiCallback mapper runs on the UI thread.
                    val observeOn = singleObserve.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    val callback = MultiCallback(alertService, 8)
                    // Errors from either branch are handed to the CallbackDispatcher2 function,
                    // whose completable takes the place of the failure.
                    completable = SingleFlatMapCompletable(observeOn, callback as io.reactivex.rxjava3.functions.Function<Any?, io.reactivex.rxjava3.core.CompletableSource>)
                        .onErrorResumeNext(CallbackDispatcher2(alertService, 13) as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.CompletableSource>)
                }
                // Nothing runs until the caller subscribes to the returned completable.
                return completable
            }
        }
    }
}
