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
import app.session.MediaSession
import playback3.PlaybackSessionModel
import talsara.TalsaRaController
import app.captions.MediaSessionHolder
import app.mainmenu.TvBaseFragment
import app.tvdetails.InfoOverlayFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.tv.playback.audio.AudioOptionsViewPresenter
import playback2.AudioTrackSelector
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.media.MediaControllerUtils
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.ui.RangedSeekBar
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import playback3.PlaybackSessionModelFetcher
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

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
    @JvmField var player: MediaSession? = null
    @JvmField var playbackState: PlaybackSessionModel? = null
    /** Thumbnail preview of seek positions, when the session offers one. */
    @JvmField var talsaRaController: TalsaRaController? = null
    /** The content playing, which Record and Details act on, and its fetch. */
    var playingContent: ContentData? = null
    private var programSubscription: Subscription? = null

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
        view.findViewById<View>(R.id.playback_btn_details)!!.setOnClickListener { showDetails() }
        view.findViewById<View>(R.id.playback_btn_playpause)!!.setOnClickListener { togglePlayPause() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The controls open (and come back from Details) with play/pause focused, so OK acts at once.
        requireView().findViewById<View>(R.id.playback_btn_playpause)!!.requestFocus()
        val controller = MediaSessionHolder.getInstance().mediaController ?: return
        val duration = controller.metadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
        seekBar.max = duration.toInt()
        seekBar.rangeStart = 0
        seekBar.rangeEnd = duration.toInt()
        seekBar.progress = (controller.playbackState?.position ?: 0L).toInt()
        player = MediaSessionHolder.getInstance().session
        playbackState = player?.session
        loadPlayingContent()
        updateSeekDisplay()
    }

    /** Popped back to from a page added over the controls (a recording's page): play/pause takes the focus again. */
    override fun onPrepareUi() {
        requireView().findViewById<View>(R.id.playback_btn_playpause)!!.requestFocus()
    }

    override fun onPause() {
        cancelPendingSeek()
        programSubscription?.unsubscribe()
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

    /**
     * Finds what plays: a live session's program, else the session's content. A channel tuned live carries no
     * program, so its playing program is fetched, as the playback header fetches it.
     */
    fun loadPlayingContent() {
        val session = playbackState ?: return
        val primary = session.primaryContent
        if (session.liveContent != null || primary?.dataType != ContentData.Type.CHANNEL) {
            showPlayingContent(session.liveContent ?: primary)
            return
        }
        val request = PlaybackSessionModelFetcher.SessionRequest(MediaConstants.MEDIA_TYPE.LIVE, primary.contentId)
        request.withLogging = false
        programSubscription = PlaybackSessionModelFetcher(request).fetchSessionModel()
            .map<ContentData?> { it.liveContent }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showPlayingContent(it) },
                { EventHub.getInstance().error("PlaybackFragment", "Failed to load the playing program: $it") })
    }

    /** Binds Record to [content] (code 4, the selection-style button, as the record link binds it); Details shows it. */
    fun showPlayingContent(content: ContentData?) {
        playingContent = content ?: return
        recordingButtonBinder?.bind(recordButton, content, 4, null)
    }

    /** Shows the playing content's details over the controls; BACK returns to them. */
    fun showDetails() {
        val content = playingContent ?: return
        uiFragmentInterface.pushUIFragment(InfoOverlayFragment().apply { contentData = content }, true)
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
