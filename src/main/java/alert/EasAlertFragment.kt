/*
 * Shows an emergency alert's message full screen and closes it after a delay. AlertEmitter sets
 * alert and emitter before pushing the fragment. onViewCreated marks an alert as running, then
 * either plays the audio file or starts the dismiss countdown at once. When the audio completes,
 * scheduleDismiss(false) reads emergency_alert_auto_dismiss_duration seconds from the client
 * config and starts a main-thread timer that runs ActionRunnable kind 7. onDestroyView stops the
 * timer, releases the player, clears the running flag and completes the emitter, so the alert
 * observable finishes.
 */
package alert

import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.deferred.ActionRunnable
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Full-screen EAS alert: shows the alert text and plays its audio; it closes itself a while after
 * the audio ends.
 */
class EasAlertFragment : TvBaseFragment() {
    var alert: AlertInfo? = null
    var emitter: ObservableEmitter<Any>? = null
    var dismissed = false
    var audioPlayer: MediaPlayer? = null
    var dismissTimer: Disposable? = null

    val fragmentNavigator get() = uiFragmentInterface

    override fun getTitle(): String = "EAS"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        text.gravity = Gravity.CENTER
        text.text = alert?.message
        return text
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EasAlertService.running = true
        // Without an audio file, the countdown starts straight away.
        if (alert?.audioFile != null) togglePlayback() else scheduleDismiss(false)
    }

    /** Starts the alert audio, or stops it when it is playing. */
    fun togglePlayback() {
        val player = audioPlayer
        if (player != null) {
            player.release()
            audioPlayer = null
            return
        }
        val file = alert?.audioFile ?: return
        audioPlayer = MediaPlayer().apply {
            setDataSource(file.path)
            setOnCompletionListener { scheduleDismiss(false) }
            // prepare() is synchronous, so the file is read on this thread before start() is
            // called.
            prepare()
            start()
        }
    }

    /**
     * With [audioLoop] the audio starts again; otherwise the alert closes after the configured
     * auto-dismiss time.
     */
    fun scheduleDismiss(audioLoop: Boolean) {
        if (audioLoop) {
            audioPlayer?.start()
            return
        }
        val seconds = (AppManager.getAppDependencies() as ConnectComponentImpl).getClientConfig()
            .getInt("emergency_alert_auto_dismiss_duration").toLong()
        // Disposing the earlier timer keeps only one countdown pending, even if the audio
        // completes more than once.
        dismissTimer?.dispose()
        dismissTimer = Completable.timer(seconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(ActionRunnable(this, 7))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventHub.getInstance().debug("EASAlert", "EAS alert closed")
        dismissed = true
        dismissTimer?.dispose()
        dismissTimer = null
        audioPlayer?.release()
        audioPlayer = null
        EasAlertService.running = false
        // Completing last means the subscriber continues only after the player and timer have been
        // released.
        emitter?.onComplete()
    }
}
