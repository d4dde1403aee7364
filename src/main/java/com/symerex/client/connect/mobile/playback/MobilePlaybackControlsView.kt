/*
 * Abstract Android player overlay that binds the current session's content into a header and
 * mirrors playback position on a ranged seek bar. It turns button presses and seek bar drags into
 * seeks and play/pause calls on a MobilePlaybackController. Subclasses create the views in
 * initViews, and the controller must be supplied through setMediaController before any seek,
 * play/pause or visibility call reads it. Rewind and fast-forward presses move the bar by ten
 * seconds at once and collapse bursts into one delayed player seek, while drags seek on release.
 * Both paths turn off auto-resume and feed a TrickPlayTracker, and the two listener fields are
 * cast to MobilePlaybackFragment wherever they are used.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import playback2.AudioTrackSelector
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.MediaAlertHelper
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import com.symerex.client.connect.core.ui.NetworkLogoBinder
import com.symerex.client.connect.core.ui.ProviderBranding
import com.symerex.client.connect.core.ui.RangedSeekBar
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.MetadataTemplate
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import kotlin.math.max
import kotlin.math.min
import app.session.CustomActionSender
import app.captions.MediaSessionHolder
import app.playback.tracking.TrickPlayTracker
import com.symerex.client.connect.core.media.playback.ui.MediaPlaybackController

abstract class MobilePlaybackControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), MobilePlaybackControls {

    lateinit var playBackHeaderView: View
    lateinit var headerThumb: ImageView
    lateinit var playbackControlsHolder: View
    lateinit var headerTextView1: TextView
    lateinit var headerTextView2: TextView
    lateinit var detailsButton: Button
    var showSkipBtn: Boolean = false
    lateinit var backBtn: ImageButton
    lateinit var nextEpisodeBtn: Button

    lateinit var seekControlsHolder: View
    lateinit var seekBar: RangedSeekBar
    lateinit var seekbarCurrentText: TextView
    lateinit var seekbarTotalText: TextView
    lateinit var playbackBottomButtonHolder: View
    lateinit var playPauseBtn: ImageButton
    lateinit var rewindBtn: ImageButton
    lateinit var forwardBtn: ImageButton
    lateinit var skipBtn: ImageButton
    lateinit var parentalRating: TextView
    lateinit var mediaQuality: TextView
    lateinit var networkIcon: ImageView
    lateinit var recordButton: Button
    lateinit var audioOptionsBtn: Button
    lateinit var rewindCounter: TextView
    lateinit var rewindSymbol: ViewGroup
    lateinit var forwardCounter: TextView
    lateinit var forwardSymbol: ViewGroup
    /**
     * Arrow animators for the two counters; updateSeekCounter passes true only on the first press
     * of a burst.
     */
    lateinit var ffAnimator: PlaybackArrows
    lateinit var rwdAnimator: PlaybackArrows

    lateinit var mediaPlaybackController: MobilePlaybackController
    /**
     * Single listener instance, attached to the seek bar only while setSeekBarVisibility(true) is
     * in effect and detached otherwise.
     */
    val seekBarChangeListener = SeekBarListener()
    /**
     * Seconds of pending skip shown by the counters. It grows by 10 per rewind or fast-forward
     * press and goes back to 0 when the delayed seek fires. Both directions share it, so a rewind
     * press during a pending forward burst continues the same count.
     */
    var seekAccumulator = 0
    var talsaRaControlListener: TalsaRaControlListener? = null
    var playbackControlsListener: PlaybackControlsListener? = null
    var recordButtonPresenter: RecordingPresenterFactory? = null
    var audioTrackPresenter: AudioTrackPresenter? = null
    lateinit var audioModel: AudioTrackSelector
    /**
     * The delayed seek posted by scheduleSeek, kept so that a newer press can cancel it; at most
     * one is pending at a time.
     */
    private var pendingSeekRunnable: Runnable? = null
    /**
     * Collects trick-play tracking: start time and position are set when a seek or pause begins,
     * and the content duration is stored as positionOffset when the seek is scheduled, committed
     * or playback resumes.
     */
    private val seekTracker = TrickPlayTracker()
    private val networkIconBinder = ProviderBranding()

    /**
     * initViews runs inside the constructor, before the handler property below and any subclass
     * property initializers are assigned, so implementations should only find and set up views
     * there.
     */
    init {
        initViews()
    }

    /**
     * Main-looper handler used for the delayed seek and for posted image and visibility changes.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    abstract fun initViews()

    /**
     * Must be called before any method that reads mediaPlaybackController; reading the lateinit
     * field earlier throws UninitializedPropertyAccessException.
     */
    fun setMediaController(mediaPlaybackController: MobilePlaybackController) {
        this.mediaPlaybackController = mediaPlaybackController
    }

    /**
     * True only when a talsaRa listener is set, its fragment has a talsaRaController with a view,
     * and that view's fadeInImage is VISIBLE; any missing link gives false.
     */
    override val isSeekEnabled: Boolean get() {
        return talsaRaControlListener?.let { listener ->
            val talsaRaView = (listener as MobilePlaybackFragment).talsaRaController?.talsaRaView
            talsaRaView?.fadeInImage?.visibility == View.VISIBLE
        } ?: false
    }

    /**
     * Fixed at false and final, so no subclass can report a live edge.
     */
    final override val isLiveEdgeAvailable: Boolean get() {
        return false
    }

    /**
     * For non-live playback of anything other than a recording, primaryContent fills the header.
     * Otherwise liveContent is used, falling back to recordingContent when there is none. The same
     * content then drives the logo. The session must supply the chosen content, because the !!
     * assertions throw when it is null.
     */
    final override fun onPlaybackRefreshed() {
        val sessionInfo = MediaSessionHolder.getInstance().getCurrentSessionInfo()
        var contentData: ContentData? = sessionInfo?.liveContent
        var headerBinded = false
        if (!MediaPlaybackController.isLive) {
            val playbackItem = MediaPlaybackController.currentPlaybackItem
            if (playbackItem?.mediaType !== MediaConstants.MEDIA_TYPE.RECORDING) {
                contentData = sessionInfo?.primaryContent
                bindContentData(contentData!!, headerTextView1, headerTextView2)
                headerBinded = true
            }
        }

        if (!headerBinded) {
            contentData = if (contentData == null) {
                sessionInfo?.recordingContent
            } else {
                contentData
            }
            bindContentData(contentData!!, headerTextView1, headerTextView2)
        }

        NetworkLogoBinder.showContentLogo(contentData!!, headerThumb)

        // The talsaRa controller, if present, is released first and then registered against the
        // current media session's token.
        talsaRaControlListener?.let { listener ->
            val talsaRaController = (listener as MobilePlaybackFragment).talsaRaController
            talsaRaController?.let {
                talsaRaController.release()
                talsaRaController.registerListener(MediaSessionHolder.getInstance().session!!.getMediaSessionToken())
            }
        }
    }

    final override fun updateLoadingState() {
    }

    /**
     * max is in milliseconds, but the total label gets whole seconds: 5,400,000 ms becomes 5400 s,
     * and 1,999 ms truncates to 1 s.
     */
    final override fun setSeekBarDuration(max: Int) {
        EventHub.getInstance().debug(TAG, "seek bar max {} ms", max)
        seekBar.max = max
        seekbarTotalText.text = ClientUtils.formatDuration((max / 1000).toLong())
    }

    /**
     * Leaves the bar untouched; it reports a seek to progress through the tracker and then resets
     * the tracker for the next event.
     */
    final override fun setSeekBarProgress(progress: Long) {
        seekTracker.setSeekToPos(progress)
        seekTracker.recordSeek()
        seekTracker.reset()
    }

    /**
     * The Long bounds are narrowed with toInt, so they must fit in an Int of milliseconds, which
     * is about 24.8 days. postInvalidate schedules the redraw of the new range and may be called
     * off the main thread.
     */
    final override fun setSeekRange(rangeStart: Long, rangeEnd: Long) {
        EventHub.getInstance().verbose(TAG, "set seek range from {} to {}", rangeStart, rangeEnd)
        seekBar.rangeStart = rangeStart.toInt()
        seekBar.rangeEnd = rangeEnd.toInt()
        seekBar.updateRangeBounds()
        seekBar.postInvalidate()
    }

    override val seekBarProgress: Long get() {
        return seekBar.progress.toLong()
    }

    /**
     * Lower bound used to clamp every rewind and drag target.
     */
    override val seekBarStartRange: Int get() {
        return seekBar.startRange
    }

    fun getSeekBarMax(): Int {
        return seekBar.max
    }

    // Override the setVisibility to refresh the control UI state when it becomes visible
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            updateControlsEnabled()
        }
    }

    open fun setControlsViewVisibility(isVisible: Boolean) {
        visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The label is formatted from the bar's own progress after the assignment, so it shows the
     * value the SeekBar kept after clamping to its min and max.
     */
    final override fun setSeekBarPosition(pos: Int) {
        seekBar.progress = pos
        seekbarCurrentText.text = TimeUtils.formatTime(seekBar.progress)
    }

    /**
     * Fills the two header lines, rating, quality tag and channel logo from one content item. The
     * two title views are passed in and may be null, but parentalRating, mediaQuality and
     * networkIcon are always this view's own fields.
     */
    fun bindContentData(content: ContentData, headerTextView1: TextView?, headerTextView2: TextView?) {
        val headerText1 = ClientUtils.getTitleWithLanguage(content)
        if (headerTextView1 != null) {
            headerTextView1.text = headerText1
        }

        // outside production, expose the content ids as the header's content description
        if (!devaccess.DevAccessHolder.devAccessConfig.isProduction && headerTextView1 != null) {
            headerTextView1.contentDescription = content.refType + "/" + content.contentId
        }

        // Movies show only the year; every other content kind shows season and episode followed by
        // the title.
        val headerText2 = if (ContentData.ContentType.MOVIE == content.contentKind) {
            MetadataTemplate.format(content, "{year}")
        } else {
            MetadataTemplate.format(content, "{season_and_episode} - {title}")
        }
        // The second line is written only when it differs from the first, ignoring case; otherwise
        // that view keeps whatever text it had before.
        if (!headerText1.equals(headerText2, ignoreCase = true) && headerTextView2 != null) {
            headerTextView2.text = if (StringUtils.isNotEmpty(headerText2)) headerText2 else ""
        }

        val pgRating = TokenTranslationMaps.translateToken(content, "parental_guidance_rating")
        val quality = TokenTranslationMaps.translateToken(content, "media_aspect_ratio")

        // The rating view is made visible even when the translated token is empty.
        parentalRating.visibility = View.VISIBLE
        parentalRating.text = pgRating

        // The quality tag appears only when the client config enables it and the helper returns a
        // label marked for display with a non-empty text key; every other case hides the view.
        if (ServiceAccessor.getClientConfig().getBoolean("show_video_quality_tag")) {
            val qualityAlert = MediaAlertHelper.getMediaQualityLabel(quality)
            if (qualityAlert != null && qualityAlert.shouldDisplay && StringUtils.isNotEmpty(qualityAlert.displayTextKey)) {
                mediaQuality.visibility = View.VISIBLE
                mediaQuality.text = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getStringByKey(qualityAlert.displayTextKey)
            } else {
                mediaQuality.visibility = View.GONE
            }
        } else {
            mediaQuality.visibility = View.GONE
        }

        networkIconBinder.loadChannelLogo(networkIcon, content)

        // Make sure the control UI state is updated when the content data changes.
        updateControlsEnabled()
    }

    /**
     * Each press moves the bar 10,000 ms back at once and defers the real player seek. Example:
     * progress 45,000 with start range 40,000 gives a target of 35,000, which scheduleSeek clamps
     * to 40,000.
     */
    fun startRewind() {
        mediaPlaybackController.isSeeking = true
        // disable auto-resume for duration of rewind operation
        CustomActionSender.sendAutoResumeState(mediaPlaybackController.mediaController, false)

        // Tracking
        seekTracker.setSeekEventTime(TimeUtils.now())
        seekTracker.setSeekFromPos(seekBar.progress.toLong())

        updateSeekCounter(true)

        val backTarget = seekBar.progress - 10000
        scheduleSeek(backTarget)
    }

    /**
     * Mirror of startRewind: the target is progress plus 10,000 ms, clamped to the seek bar's end
     * range.
     */
    fun startFastForward() {
        mediaPlaybackController.isSeeking = true
        // disable auto-resume for duration of fast forward operation
        CustomActionSender.sendAutoResumeState(mediaPlaybackController.mediaController, false)

        // Tracking
        seekTracker.setSeekEventTime(TimeUtils.now())
        seekTracker.setSeekFromPos(seekBar.progress.toLong())

        updateSeekCounter(false)

        val forwardTarget = seekBar.progress + 10000
        scheduleSeek(forwardTarget)
    }

    /**
     * Debounces repeated presses. The pending runnable is cancelled and a new one is posted, so
     * the player seeks only once, 650 ms after the last press, to wherever the bar is then. Three
     * presses 200 ms apart give one seek about 1,050 ms after the first.
     */
    fun scheduleSeek(targetPos: Int) {
        pendingSeekRunnable?.let { handler.removeCallbacks(it) }
        val maxPos = seekBar.endRange
        val minPos = seekBarStartRange

        // set position immediately to give indication, even if timer hasn't fired
        setSeekBarPosition(max(min(targetPos, maxPos), minPos))

        // wait some time before initiating actual playerseek to give time for key events to arrive
        val seekRunnable = Runnable {
            // When the runnable fires it clears the count and hides both counters before calling
            // seekToProgress.
            seekAccumulator = 0
            rewindCounter.visibility = View.INVISIBLE
            rewindSymbol.visibility = View.INVISIBLE
            forwardCounter.visibility = View.INVISIBLE
            forwardSymbol.visibility = View.INVISIBLE
            mediaPlaybackController.seekToProgress()
        }
        pendingSeekRunnable = seekRunnable
        handler.postDelayed(seekRunnable, 650)

        // Tracking
        val contentDuration = MediaPlaybackController.contentDuration
        // The duration is stored when the seek is scheduled, not when the delayed runnable fires.
        seekTracker.positionOffset = contentDuration
    }

    /**
     * Adds 10 on each call and shows the total with a sign, so three rewind presses display "-
     * 30". The animator gets true only when the total is 10, which marks the first press since the
     * last fired seek.
     */
    fun updateSeekCounter(rewind: Boolean) {
        seekAccumulator += 10
        if (rewind) {
            rewindCounter.text = String.format("- %d", seekAccumulator)
            rewindCounter.visibility = View.VISIBLE
            rewindSymbol.visibility = View.VISIBLE
            rwdAnimator.animateArrows(seekAccumulator == 10)
        } else {
            forwardCounter.text = String.format("+ %d", seekAccumulator)
            forwardCounter.visibility = View.VISIBLE
            forwardSymbol.visibility = View.VISIBLE
            ffAnimator.animateArrows(seekAccumulator == 10)
        }
    }

    interface PlaybackControlsListener

    interface TalsaRaControlListener

    /**
     * Handles user drags. onStartTrackingTouch freezes the buttons and records the start position,
     * onProgressChanged clamps and previews each position, and onStopTrackingTouch commits or
     * rejects the seek and enables the buttons again.
     */
    inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {

        /**
         * Progress at touch-down; both the drag direction and the fallback position are judged
         * against it.
         */
        private var startProgress: Int = 0
        private var rewinding: Boolean = false

        /**
         * Backward moves are gated by canSeek and forward moves by canFastForward.
         */
        val isSeekAllowed: Boolean
            get() = if (rewinding) mediaPlaybackController.canSeek else mediaPlaybackController.canFastForward

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Programmatic setSeekBarPosition calls also reach this callback, with fromUser false,
            // and are ignored here.
            if (fromUser) {
                rewinding = progress < startProgress

                // When the direction is not allowed, the bar snaps back to the touch-down
                // position. Example: start 60,000 and drag to 40,000 with canSeek false keeps
                // 60,000.
                val currentPos: Int = if (isSeekAllowed) {
                    progress
                } else {
                    startProgress
                }

                val maxPos = this@MobilePlaybackControlsView.seekBar.endRange
                val minPos = seekBarStartRange
                // Clamped to the bar's [startRange, endRange], which can be narrower than 0..max.
                val seekPos = max(min(currentPos, maxPos), minPos)
                setSeekBarPosition(seekPos)

                talsaRaControlListener?.let {
                    (it as MobilePlaybackFragment).let { mobilePlaybackFragment ->
                        if (mobilePlaybackFragment.talsaRaOverlay != null && mobilePlaybackFragment.playbackController!!.canSeek && seekPos <= mobilePlaybackFragment.controlsView!!.getSeekBarMax()) {
                            // The preview is updated only when an overlay exists, the player can
                            // seek and the position does not exceed the bar's max.
                            mobilePlaybackFragment.talsaRaController?.updatePreview(seekPos)
                        }
                    }
                }
            }
        }

        /**
         * Hides the overlay's controls and the next-episode button, and cancels the auto-hide. It
         * disables the buttons until release, then marks seeking and records the start for
         * tracking and for the direction checks.
         */
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // hide the overlay's UI controls
            talsaRaControlListener?.let {
                (it as MobilePlaybackFragment).let { mobilePlaybackFragment ->
                    mobilePlaybackFragment.controlsView!!.playbackControlsHolder.visibility = View.INVISIBLE
                    mobilePlaybackFragment.controlsView!!.playbackBottomButtonHolder.visibility = View.INVISIBLE
                    mobilePlaybackFragment.nextEpisodeButton!!.visibility = View.GONE
                    // The click listener is cleared too, and onStopTrackingTouch does not show
                    // this button again.
                    mobilePlaybackFragment.nextEpisodeButton!!.setOnClickListener(null)

                }
            }

            // cancel scheduled dismiss handler
            playbackControlsListener?.let {
                (it as MobilePlaybackFragment).let { mobilePlaybackFragment ->
                    mobilePlaybackFragment.handler.removeCallbacks(mobilePlaybackFragment.hideControlsRunnable)
                }
            }

            // disable touch until we are done seeking
            forwardBtn.isEnabled = false
            rewindBtn.isEnabled = false
            playPauseBtn.isEnabled = false

            mediaPlaybackController.isSeeking = true
            // disable auto-resume for duration of seek operation
            CustomActionSender.sendAutoResumeState(mediaPlaybackController.mediaController, false)

            // Tracking
            seekTracker.setSeekEventTime(TimeUtils.now())
            seekTracker.setSeekFromPos(seekBar.progress.toLong())

            // Every later onProgressChanged call compares against this value.
            startProgress = seekBar.progress
        }

        /**
         * Schedules the auto-hide again, shows the controls, returns focus to the overlay, and
         * then either commits the seek or reports the blocked direction.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // re-schedule delayed dismiss event
            playbackControlsListener?.let {
                (it as MobilePlaybackFragment).scheduleHideControls()
            }

            // Show the overlay's UI controls
            talsaRaControlListener?.let {
                (it as MobilePlaybackFragment).let { mobilePlaybackFragment ->
                    mobilePlaybackFragment.controlsView!!.playbackControlsHolder.visibility = View.VISIBLE
                    mobilePlaybackFragment.controlsView!!.playbackBottomButtonHolder.visibility = View.VISIBLE

                }
            }

            // return focus to the visual seek overlay
            talsaRaControlListener?.let {
                val talsaRaController = (it as MobilePlaybackFragment).talsaRaController
                val overlay = talsaRaController?.talsaRaView
                overlay?.let {
                    val rootOverlay = overlay.cellRoot
                    if (rootOverlay != null && rootOverlay.visibility != View.GONE) {
                        // Posted to the overlay's handler, so the focus request runs after this
                        // callback returns.
                        overlay.handler.post { rootOverlay.requestFocus() }
                    }
                }
            }
            // The direction here is that of the last drag position relative to the touch-down
            // point.
            if (isSeekAllowed) {
                mediaPlaybackController.seekToProgress()
                // When the controller reports paused, pause is sent again after seekToProgress.
                if (mediaPlaybackController.isPaused) {
                    mediaPlaybackController.mediaController.transportControls.pause()
                }

                // Tracking
                val duration = MediaPlaybackController.contentDuration
                seekTracker.positionOffset = duration
            } else {
                // The toast text follows the direction of the rejected move, and endSeeking is
                // called in place of a seek.
                if (rewinding) {
                    ToastHelper.showToast(context, (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.playback_control_rw_not_allowed_msg), ToastHelper.Duration.SHORT, 16)
                } else {
                    ToastHelper.showToast(context, (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.playback_control_ff_not_allowed_msg), ToastHelper.Duration.SHORT, 16)
                }
                // end seeking
                mediaPlaybackController.endSeeking()
            }

            // Buttons are enabled again on both the committed and the rejected path.
            forwardBtn.isEnabled = true
            rewindBtn.isEnabled = true
            playPauseBtn.isEnabled = true
        }
    }

    /**
     * Pausing records the pause start for tracking and swaps the button. Resuming sends play only
     * when the controller reports paused, then records the pause end and resets the tracker.
     */
    fun togglePlayPause() {

        if (mediaPlaybackController.isPlaying) {
            mediaPlaybackController.pause()

            // Tracking
            seekTracker.setEventTime(TimeUtils.now())
            seekTracker.setStartPos(seekBar.progress.toLong())

            setPlayPauseBtn(false)
        } else {
            if (mediaPlaybackController.isPaused) {
                val actionResume = mediaPlaybackController.mediaController.transportControls
                actionResume.play()
            }

            // Tracking
            val duration = MediaPlaybackController.contentDuration
            seekTracker.positionOffset = duration
            seekTracker.recordPause(true)
            seekTracker.reset()

            setPlayPauseBtn(true)
        }
    }

    fun setPlayPauseBtn(shouldPause: Boolean) {
        // The image change is posted to the handler, while the content description is set at once.
        // Passing true selects the play image and the play description.
        handler.post { playPauseBtn.setImageResource(if (shouldPause) playResource else pauseResource) }
        playPauseBtn.contentDescription = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(if (shouldPause)
            R.string.accessibility_play
        else
            R.string.accessibility_pause)
    }

    override fun setPlayBtnState(shouldPlay: Boolean) {
        // Sets the image immediately, without posting it and without changing the content
        // description.
        playPauseBtn.setImageResource(if (shouldPlay) playResource else pauseResource)
    }

    override fun setPlayBtnVisibility(isVisible: Boolean) {
        val button = playPauseBtn
        // Shown only when requested, when the controls are not hidden and when the session is
        // active. clearAnimation stops any running animation so that the new visibility takes
        // effect.
        val visible = isVisible && !isControlsHidden && mediaPlaybackController.isSessionActive
        button.clearAnimation()
        button.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    val isControlsHidden: Boolean
        get() = visibility == View.VISIBLE && playBackHeaderView.visibility != View.VISIBLE
    private val playResource: Int
        get() = R.drawable.playback_control_btn_play
    private val pauseResource: Int
        get() = R.drawable.playback_btn_pause

    /**
     * Always shows the seek bar, which attaches the drag listener, and the header. A missing
     * ability makes its button INVISIBLE, so the button keeps its layout space.
     */
    fun showPlaybackControls(hasPlayPause: Boolean, hasRewind: Boolean, hasFastForward: Boolean) {
        setSeekBarVisibility(true)
        playBackHeaderView.visibility = View.VISIBLE
        playPauseBtn.visibility = if (hasPlayPause) View.VISIBLE else View.INVISIBLE
        forwardBtn.visibility = if (hasFastForward) View.VISIBLE else View.INVISIBLE
        rewindBtn.visibility = if (hasRewind) View.VISIBLE else View.INVISIBLE
    }

    override fun setRewindBtnVisibility(isVisible: Boolean) {
        rewindBtn.clearAnimation()
        rewindBtn.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setRestartBtnVisibility(isVisible: Boolean) {
    }

    override fun setFastForwardBtnVisibility(isVisible: Boolean) {
        forwardBtn.clearAnimation()
        forwardBtn.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    override fun setLivePlaybackBtnVisibility(isVisible: Boolean) {
    }

    /**
     * mutate gives the bar its own copy of the thumb state, so setting alpha to 0 or 255 leaves
     * other users of the drawable unchanged. Hiding the thumb also takes the bar out of focus
     * navigation.
     */
    override fun setSeekThumbVisibility(isVisible: Boolean) {
        if (isVisible) {
            seekBar.thumb?.mutate()?.alpha = 255
            seekBar.isFocusable = true

        } else {
            seekBar.thumb?.mutate()?.alpha = 0
            seekBar.isFocusable = false
        }
    }

    /**
     * Reads the blackout flag on each call, and a missing session counts as not blocked.
     */
    fun updateControlsEnabled() {
        // disable all playback controls while the current session is blacked out
        val isBlocked = MediaSessionHolder.getInstance().session?.isBlackedOut() == true
        playPauseBtn.isEnabled = !isBlocked
        seekBar.isEnabled = !isBlocked
        forwardBtn.isEnabled = !isBlocked
        rewindBtn.isEnabled = !isBlocked
    }

    open fun setSeekBarVisibility(visible: Boolean) {
        // Detaching the listener while the bar is hidden keeps drags from starting seeks.
        if (visible) {
            seekControlsHolder.visibility = View.VISIBLE
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        } else {
            seekControlsHolder.visibility = View.GONE
            seekBar.setOnSeekBarChangeListener(null)
        }
    }

    open fun setSkipBtnVisibility(isVisible: Boolean) {
        // the skip button is always hidden, whatever is requested
        handler.post { skipBtn.visibility = View.GONE }
    }

    /**
     * Does nothing when either the content or the presenter is null.
     */
    override fun setupRecordBtn(currentContentData: ContentData?) {
        if (currentContentData != null) {
            val presenter = recordButtonPresenter
            if (presenter != null) {
                presenter.bindWithState(recordButton, currentContentData, 4, null)
            }
        }
    }

    abstract override fun setNextEpisodeBtnVisibility(isVisible: Boolean)

    companion object {

        private const val TAG = "MobilePlaybackControlsView"

        // @JvmField exposes this value to Java callers as a plain static field.
        @JvmField
        val DEFAULT_STATE = 0
    }

}
