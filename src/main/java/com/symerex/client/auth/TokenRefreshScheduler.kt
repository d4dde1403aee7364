/*
 * Schedules access-token refreshes. startRefreshTimer reads the mobi token's timestamp and
 * lifetime, and also the IDM token's when external IDM is configured. It then arms a one-shot
 * RxJava timer for 60 seconds before whichever token expires first. When the timer fires,
 * RefreshTimerConsumer runs the refresh through ActionRunnable case 0. refreshDisposable holds the
 * live timer, and start and stop are synchronized and dispose it first, so calling start again
 * replaces the pending timer rather than adding another.
 */
package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.Token
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.observable.ObservableTimer
import io.reactivex.rxjava3.internal.operators.observable.ObservableOnErrorReturn
import java.util.concurrent.TimeUnit

class TokenRefreshScheduler(val authController: AuthController) {
    var refreshDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    @Synchronized
    fun startRefreshTimer() {
        AuthController.Companion.log.i("Auth", "(re-)start refresh access tokens timer")
        val previous = refreshDisposable
        if (previous != null) {
            previous.dispose()
        }
        refreshDisposable = null
        // A null result is allowed; mobiTimestampAndDuration then reports a duration of 0, so the
        // expiry is just the stored timestamp.
        val mobiAuthenticationInfo: AuthenticationInfo? = authController.getAuthenticationInfo()
        val mobiTokens: TimestampAndDuration = mobiTimestampAndDuration(mobiAuthenticationInfo)
        // For example, timestamp 1000, duration 3600 and now 4000 leave 600 seconds, so the
        // refresh is due in 540. A token already within 60 seconds of expiry, or past it, clamps
        // to 0 and fires at once.
        val mobiExpiringInSecs = (mobiTokens.timestampSecs + mobiTokens.durationSecs) - TimeUtils.currentTimeSecs()
        // refresh 60 seconds before the token expires
        val mobiRefreshInSecs = maxOf(0L, mobiExpiringInSecs - 60L)
        AuthController.Companion.log
            .i("Auth", "mobi Access Token close to expiration in " .plus(mobiRefreshInSecs) .plus("s"))
        var idmCredentialInfo: IdmCredentialInfo? = null
        if (mobiAuthenticationInfo != null) {
            idmCredentialInfo = mobiAuthenticationInfo.idmCredentialInfo
        }
        // Long.MAX_VALUE stands for no IDM deadline, so the minOf below picks the mobi delay.
        var idmRefreshInSecs = Long.MAX_VALUE
        // The fallback pair never reaches the arithmetic. It applies only when idmCredentialInfo
        // is null, and then the condition below is false.
        val idmTokens: TimestampAndDuration = idmCredentialInfo?.let { idmTimestampAndDuration(it) }
            ?: TimestampAndDuration(0L, Long.MAX_VALUE)
        // The config provider is invoked on every start, so the external-IDM setting is re-read
        // each time the timer is armed.
        if (idmCredentialInfo != null && authController.settings.configProvider.invoke().isExternalIdm()) {
            val idmExpiringInSecs = (idmTokens.timestampSecs + idmTokens.durationSecs) - TimeUtils.currentTimeSecs()
            idmRefreshInSecs = maxOf(0L, idmExpiringInSecs - 60L)
        }
        AuthController.Companion.log
            .i("Auth", "idm Access Token close to expiration in " .plus(idmRefreshInSecs) .plus("s"))

        // For example, a mobi delay of 540 and an IDM delay of 120 give 120, so the earlier expiry
        // drives the refresh.
        val nextRefreshDelayInSecs: Long = minOf(mobiRefreshInSecs, idmRefreshInSecs)
        AuthController.Companion.log.i("Auth", "will refresh tokens in $nextRefreshDelayInSecs" + "s")
        val timer: io.reactivex.rxjava3.core.Observable<Long> = io.reactivex.rxjava3.core.Observable.timer(nextRefreshDelayInSecs, TimeUnit.SECONDS)
        // doOnEach installs RefreshTimerConsumer as the onNext hook, so the timer's single
        // emission triggers the refresh.
        val withConsumer = io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach(
            timer, RefreshTimerConsumer<Long>(this), Functions.emptyConsumer(), Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION
        )
        // onErrorReturn maps a timer error to the value 0. The subscription is stored so that stop
        // or a later start can cancel it.
        refreshDisposable = ObservableOnErrorReturn(withConsumer, Functions.justFunction(0L))
            .subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
    }

    @Synchronized
    fun stopRefreshTimer() {
        AuthController.Companion.log.i("Auth", "stop refresh access tokens timer")
        val previous = refreshDisposable
        if (previous != null) {
            previous.dispose()
        }
        refreshDisposable = null
    }

    /**
     * The timestamp always comes from token storage, even when the info is null. The duration
     * stays 0 unless the info, its token and expiresIn are all present.
     */
    fun mobiTimestampAndDuration(
        mobiCredentialInfo: AuthenticationInfo?
    ): TimestampAndDuration {
        val timestampSecs: Long = authController.settings.tokenStorage.getTokenTimestamp()

        var durationSecs: Long = 0
        val mobiAuthTokenResponse: Token? =
            if (mobiCredentialInfo != null) mobiCredentialInfo.authTokenResponse else null
        if (mobiAuthTokenResponse != null) {
            val expiresIn: Int? = mobiAuthTokenResponse.expiresIn
            if (expiresIn != null) {
                durationSecs = expiresIn.toLong()
            }
        }
        AuthController.Companion.log
            .i("Auth", "mobi Access Token timestamp: $timestampSecs")
        AuthController.Companion.log
            .i("Auth", "mobi Access Token duration: ${durationSecs}s")
        return TimestampAndDuration(timestampSecs, durationSecs)
    }

    companion object {
        /**
         * Static because it reads only the passed credential info and no scheduler state.
         */
        @JvmStatic
        fun idmTimestampAndDuration(
            idmCredentialInfo: IdmCredentialInfo
        ): TimestampAndDuration {
            val timestampSecs: Long = idmCredentialInfo.timestampSecs
            val durationSecs: Long = idmCredentialInfo.expiresInSecs.toLong()
            AuthController.Companion.log
                .i("Auth", "idm Access Token timestamp: $timestampSecs")
            AuthController.Companion.log
                .i("Auth", "idm Access Token duration: ${durationSecs}s")
            return TimestampAndDuration(timestampSecs, durationSecs)
        }
    }

    /**
     * Both values are in seconds, and the expiry is their sum.
     */
    data class TimestampAndDuration(val timestampSecs: Long, val durationSecs: Long)
}
