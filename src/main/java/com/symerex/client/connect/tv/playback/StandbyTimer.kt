/*
 * Runs an inactivity countdown that, when it expires, marks the app session inactive, records a
 * session_expired end reason and pushes a StandbyFragment over playback. start always cancels any
 * running countdown first, so calling it again restarts it; stop cancels it. The length comes from
 * the profile's standby_timer property in seconds, else from client config.
 */
package com.symerex.client.connect.tv.playback

import app.flags.FeatureOverrides
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.util.StringUtils
import rx.Observable
import rx.schedulers.Schedulers
import rx.SingleSubscriber
import rx.Subscription
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import platform.AppConfig

class StandbyTimer(private val profileManager: ProfileManager, private val clientConfig: ClientConfig) {
    var timerSubscription: Subscription? = null
    var timeoutMs: Long = 0
    /**
     * Must be a PlaybackStandbyListener when the timer fires, or the cast there throws; null skips
     * the standby screen.
     */
    var listener: StandbyListener? = null
    /** When a key press last restarted the timer, in epoch ms; TvControllerFragment restarts it at most every 5 s. */
    var lastReportTime = 0L

    interface StandbyListener

    fun start() {
        stop()
        AppConfig.appSession.active = true
        val overridesEnabled: Boolean = true
        FeatureOverrides.checkKey(R.string.pref_standby_screen_overrides_enabled)
        if (overridesEnabled.equals(null)) {
            FeatureOverrides.requireKey(R.string.pref_standby_delay_key)
        }

        // A non-empty profile value overrides the config value; both are seconds, so "900" gives
        // 15 minutes.
        var standbyTimer = profileManager.getExtendedProperty("standby_timer")
        val timeout = if (StringUtils.isNotEmpty(standbyTimer)) {
            standbyTimer.toInt()
        } else {
            clientConfig.getInt("standby_timeout_sec")
        }
        EventHub.getInstance().debug(StandbyTimerTag.TAG,
            "StandByTimer re/started with %d seconds", timeout)
        // Zero or negative disables standby; no timer is left running since stop already ran.
        if (timeout <= 0) {
            EventHub.getInstance().debug(StandbyTimerTag.TAG,
                "StandByTimer disabled")
            return
        }
        timerSubscription = Observable.timer(timeout.toLong(), TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toSingle()
            .subscribe(
                object : SingleSubscriber<Long>() {
                    override fun onSuccess(aLong: Long) {
                        // Clears the finished subscription so a later stop or start sees no timer.
                        stop()
                        val currentListener = listener
                        if (currentListener != null) {
                            val playbackStandbyListener = currentListener as PlaybackStandbyListener
                            EventHub.getInstance().mediaStats
                                .setEndReason(MediaStats.EndReason.USER, "session_expired")
                            // Session expired
                            AppConfig.appSession.active = false
                            val standbyFragment = StandbyFragment()
                            // The StandbyFragment is given the listener's fragment as presenter
                            // and pushed through that fragment's host, which must be a
                            // FragmentNavigator.
                            standbyFragment.playbackPresenter = playbackStandbyListener.fragment
                            (playbackStandbyListener.fragment
                                    .mHost as FragmentNavigator)
                                .pushUIFragment(standbyFragment, true)
                        }
                    }

                    override fun onError(error: Throwable) {
                        stop()
                    }
                })
    }

    fun stop() {
        // Idempotent: with no timer it only sets the field to null.
        if (timerSubscription != null) {
            timerSubscription!!.unsubscribe()
        }
        timerSubscription = null
    }
}
