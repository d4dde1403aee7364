/*
 * Decides whether a playback may start and whether it needs a stream-manager session. Unless
 * looping is enabled, it first runs location, network and home-network checks in sequence and
 * suspends until they finish, rethrowing any failure. It then asks the profile and client config
 * whether to acquire a session. If not, it returns an AcquiredSession with both fields null.
 * Otherwise it builds a VendorStreamSession, creates a StreamSessionManager and suspends until
 * StreamSessionCallback resumes with the session or an error. authorizePlaybackSingle exposes the
 * same path as an Rx Single.
 */
package com.symerex.client.connect.core.media.session.authorization

import android.app.Activity
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import com.fortcollins.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.util.StringUtils
import com.symerex.client.util.rxSingle
import app.connect.component.ConnectComponentImpl
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import media.MediaParams
import playback3.PlaybackSessionModel
import bratera.HomeNetworkCheck
import bratera.LocationPlaybackCheck
import bratera.NetworkPlaybackCheck
import app.flags.FeatureOverrides
import rx.Single
import stream.session.VendorStreamSession
import app.login.LogConstants

object SessionPlaybackAuthorizer {

    /**
     * Wraps the suspend authorizePlayback in an Rx Single, so Rx callers get the same result or
     * error.
     */
    fun authorizePlaybackSingle(
        appContext: Context,
        activity: Activity?,
        authController: AuthController,
        authorizingSessionModel: PlaybackSessionModel,
        params: MediaParams,
        manifestUrl: String,
        mediaSessionController: MediaControllerCompat
    ): Single<AcquiredSession> {
        return rxSingle {
            authorizePlayback(
                appContext,
                activity,
                authController,
                authorizingSessionModel,
                params,
                manifestUrl,
                mediaSessionController
            )
        }
    }

    internal suspend fun authorizePlayback(
        appContext: Context,
        activity: Activity?,
        authController: AuthController,
        authorizingSessionModel: PlaybackSessionModel,
        params: MediaParams,
        manifestUrl: String,
        mediaSessionController: MediaControllerCompat
    ): AcquiredSession {
        // Looping playback skips all pre-playback checks and goes straight to the session
        // decision.
        if (!params.playbackConfiguration.loopEnabled) {
            val contextForChecks = activity ?: appContext
            // An Activity is preferred; when only a non-Activity context is available, the
            // location check, which needs an Activity, is left out.
            val activityForChecks = contextForChecks as? Activity
            val checkTracker = LogConstants().apply {
                enabled = !AppManager.isTv()
            }
            val checks = mutableListOf<io.reactivex.rxjava3.core.Completable>()
            if (activityForChecks != null) {
                checks += checkTracker.wrapTask(LocationPlaybackCheck(activityForChecks))
            }
            checks += checkTracker.wrapTask(NetworkPlaybackCheck(contextForChecks.applicationContext))
            checks += checkTracker.wrapTask(HomeNetworkCheck(authorizingSessionModel.primaryContent))
            // Waits until every playback check has completed or one of them failed.
            suspendCoroutine<Unit> { continuation ->
                val merged = io.reactivex.rxjava3.core.Completable.concat(checks)
                // concat subscribes to each check only after the previous one completes, in list
                // order, so a failing check stops the rest and its error is rethrown from this
                // suspend point.
                merged
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                    .subscribe(
                        { continuation.resume(Unit) },
                        { throwable -> continuation.resumeWithException(throwable) }
                    )
            }
        }

        val playbackConfig = params.playbackConfiguration

        // Only live playback yields channel data; for any other media type it is null, so the
        // media-class exclusion below cannot apply.
        val channelData = authorizingSessionModel.takeIf { it.mediaType == MEDIA_TYPE.LIVE }
            ?.let { it.primaryContent?.channelData?.channelData }
        FeatureOverrides.getStringPref(R.string.pref_stream_manager)
        val shouldAcquireSession =
            if ((AppManager.component as ConnectComponentImpl).profileManager.shouldUseStreamManager() == true) {
                val disabledMediaClasses = (AppManager.component as ConnectComponentImpl).clientConfig
                    .getJsonArray("stream_check_disabled_media_classes")
                val disableAirtimeTrackingForMediaClass =
                    channelData != null && StringUtils.isNotEmpty(channelData.media_class)
                // For example, with media_class news and a config array that contains news, this
                // is true and no session is acquired.
                val disableAirtimeTrackingForThisPlayback =
                    disableAirtimeTrackingForMediaClass &&
                        disabledMediaClasses.let { array ->
                            (0 until array.length()).any { i -> array.optString(i) == channelData?.media_class }
                        }
                // A session is acquired only when playback also starts on prepare.
                !disableAirtimeTrackingForThisPlayback && playbackConfig.startOnPrepare
            } else {
                false
            }
        if (!shouldAcquireSession) {
            return AcquiredSession(null, null)
        }
        EventHub.getInstance().verbose(
            "PLAYBACKSEQUENCE",
            "acquire stream session"
        )
        val streamManagerMessage = VendorStreamSession(
            appContext,
            authController,
            params.playerType,
            manifestUrl,
            mediaSessionController
        )
        // The callback reads the manager through a lambda because the manager does not exist until
        // create returns; the coroutine stays suspended until the callback resumes it.
        return suspendCoroutine { continuation ->
            lateinit var streamSessionManager: StreamSessionManager
            streamSessionManager =
                StreamSessionManager.create(
                    params,
                    StreamSessionCallback(
                        continuation,
                        streamManagerRef = { streamSessionManager },
                        mediaSessionController
                    ),
                    listOf(streamManagerMessage)
                )
        }
    }
}
