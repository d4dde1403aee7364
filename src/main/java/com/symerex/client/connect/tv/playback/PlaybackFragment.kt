package com.symerex.client.connect.tv.playback

import android.app.Dialog
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.text.format.DateUtils
import app.session.MediaSession2
import playback3.PlaybackSessionModel
import talsara.TalsaRaController
import app.captions.MediaSessionHolder
import app.mainmenu.TvBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter
import playback2.AudioTrackSelector
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.media.MediaControllerUtils
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.ui.RangedSeekBar
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import rx.Subscription

/**
 * TV playback controls over the current media session: the seek bar mirrors the session position,
 * seeks and play/pause go through the session's transport controls.
 */
class PlaybackFragment : TvBaseFragment() {

    /** A running repeat-seek (held key); callers cancel it before a forced seek. */
    var subscription: Subscription? = null
    lateinit var seekBar: RangedSeekBar
    lateinit var recordButton: Button
    var recordingButtonBinder: RecordingButtonBinder? = null
    private var pendingSeek: Runnable? = null
    lateinit var titleView: View
    lateinit var buttonsView: View
    lateinit var seekCurrentText: TextView
    /** The session playing when the screen was last resumed, and its model. */
    @JvmField var player: MediaSession2? = null
    @JvmField var playbackState: PlaybackSessionModel? = null
    /** Thumbnail preview of seek positions, when the session offers one. */
    @JvmField var talsaRaController: TalsaRaController? = null

    override fun isPlaybackScreen() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.playback_controls, container, false)
        seekBar = view.findViewById<RangedSeekBar>(R.id.playback_seekbar)!!
        recordButton = view.findViewById<Button>(R.id.playback_btn_record)!!
        recordingButtonBinder = TVRecordingEntryPoint(tvController, uiFragmentInterface)
        titleView = view.findViewById<View>(R.id.titlebar_container)!!
        buttonsView = view.findViewById<View>(R.id.playback_overlay_button_row)!!
        seekCurrentText = view.findViewById<TextView>(R.id.playback_txt_seekcurrent)!!
        seekBar.onFocusChangeListener = PlaybackFocusListener(this)
        view.findViewById<View>(R.id.playback_btn_audio_options)!!.setOnClickListener { showAudioOptions() }
        return view
    }

    override fun onResume() {
        super.onResume()
        val controller = MediaSessionHolder.getInstance().mediaController ?: return
        val duration = controller.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        seekBar.max = duration.toInt()
        seekBar.rangeStart = 0
        seekBar.rangeEnd = duration.toInt()
        seekBar.progress = (controller.playbackState?.position ?: 0L).toInt()
        player = MediaSessionHolder.getInstance().session
        playbackState = player?.session
        updateSeekDisplay()
    }

    override fun onPause() {
        cancelPendingSeek()
        subscription?.unsubscribe()
        subscription = null
        super.onPause()
    }

    /** True when the session offers seeking. */
    fun canSeek(): Boolean {
        val actions = MediaSessionHolder.getInstance().mediaController?.playbackState?.actions ?: 0L
        return (actions and PlaybackStateCompat.ACTION_SEEK_TO) != 0L
    }

    /** A seek by [index] steps moves the position only when it is non-zero and the bar has a range. */
    fun isSeekableIndex(index: Int) = index != 0 && seekBar.endRange > seekBar.startRange

    fun seekToPosition(position: Int) {
        seekBar.progress = position
        MediaSessionHolder.getInstance().mediaController?.transportControls?.seekTo(position.toLong())
    }

    /**
     * Moves the seek bar by [seconds] at once (clamped to its range) and seeks there after
     * [delayMillis], so repeated calls within the delay end in one seek.
     */
    fun seekBy(seconds: Int, delayMillis: Long) {
        if (!canSeek()) return
        cancelPendingSeek()
        val target = minOf(maxOf(seekBar.progress + seconds * 1000, seekBar.startRange), seekBar.endRange)
        seekBar.progress = target
        val seek = Runnable { pendingSeek = null; seekToPosition(target) }
        pendingSeek = seek
        mainHandler.postDelayed(seek, delayMillis)
    }

    fun cancelPendingSeek() {
        pendingSeek?.let { mainHandler.removeCallbacks(it) }
        pendingSeek = null
    }

    /** The user may move the seek bar only while the session offers seeking. */
    fun canUserSetProgress(): Boolean = canSeek()

    /** Shows the seek bar position as elapsed time. */
    fun updateSeekDisplay() {
        seekCurrentText.text = DateUtils.formatElapsedTime(seekBar.progress / 1000L)
    }

    /** Lists the session's audio tracks and caption options over the controls; a choice goes to the session. */
    fun showAudioOptions() {
        val controller = MediaSessionHolder.getInstance().mediaController ?: return
        val options = layoutInflater.inflate(R.layout.playback_audio_options, null)
        val strings = AppManager.component.networkConfig
        AudioOptionsViewPresenter(AudioTrackSelector(controller, MediaSessionHolder.getInstance().session),
            AudioTrackPresenter(AppManager.component.clientConfig, strings), strings).bind(options, controller)
        Dialog(requireContext()).apply { setContentView(options) }.show()
    }

    /** Pauses while playing when the session allows it, else plays. */
    fun togglePlayPause() {
        val controller = MediaSessionHolder.getInstance().mediaController ?: return
        if (controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            if (MediaControllerUtils.isPauseAllowed(controller)) controller.transportControls.pause()
        } else {
            controller.transportControls.play()
        }
    }
}
