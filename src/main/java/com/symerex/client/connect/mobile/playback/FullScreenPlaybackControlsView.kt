/*
 * Provides the full-screen form of the playback controls. The constructors all chain to the
 * three-argument superclass constructor. initViews inflates playback_controls directly into this
 * view and binds every control field the shared base code reads. It then routes eight buttons
 * through one shared click listener, attaches the inherited seek bar listener, hides the skip
 * button and creates forward and rewind arrow animators. setNextEpisodeBtnVisibility relies on
 * initViews having bound nextEpisodeBtn first.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsClickListener
import com.symerex.client.connect.core.ui.RangedSeekBar

class FullScreenPlaybackControlsView : MobilePlaybackControlsView {

    /**
     * Chains with null attrs and then default style 0, so all three constructors end in the same
     * superclass call.
     */
    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }
    override fun setNextEpisodeBtnVisibility(visiable: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        nextEpisodeBtn.visibility = if (visiable) View.VISIBLE else View.GONE
    }

    /**
     * Passing this as the root attaches the inflated children to this view, so the findViewById
     * calls below search them.
     */
    override fun initViews() {
        ((getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            )as LayoutInflater).inflate(R.layout.playback_controls, this)

        // Every lookup uses !!, so an id missing from playback_controls throws a
        // NullPointerException when the view is constructed.
        headerTextView1 = findViewById<TextView>(R.id.playback_txt_title1)!!
        headerThumb = findViewById<ImageView>(R.id.playback_thumb)!!
        headerTextView2 = findViewById<TextView>(R.id.playback_txt_title2)!!
        parentalRating = findViewById<TextView>(R.id.parental_rating)!!
        mediaQuality = findViewById<TextView>(R.id.media_quality)!!
        networkIcon = findViewById<ImageView>(R.id.network_identifier)!!
        playPauseBtn = findViewById<ImageButton>(R.id.playback_btn_playpause)!!
        forwardBtn = findViewById<ImageButton>(R.id.playback_btn_forward)!!
        rewindBtn = findViewById<ImageButton>(R.id.playback_btn_rewind)!!
        seekbarCurrentText = findViewById<TextView>(R.id.playback_txt_seekcurrent)!!
        seekBar = findViewById<RangedSeekBar>(R.id.playback_seekbar)!!
        seekbarTotalText = findViewById<TextView>(R.id.playback_txt_seektotal)!!
        skipBtn = findViewById<ImageButton>(R.id.playback_btn_skip)!!
        audioOptionsBtn = findViewById<Button>(R.id.playback_btn_audio_options)!!
        recordButton = findViewById<Button>(R.id.playback_btn_record)!!
        backBtn = findViewById<ImageButton>(R.id.back_btn)!!
        playBackHeaderView = findViewById<View>(R.id.titlebar_container)!!
        playbackControlsHolder = findViewById<View>(R.id.control_center)!!
        playbackBottomButtonHolder = findViewById<View>(R.id.playback_overlay_button_row)!!
        seekControlsHolder = findViewById<View>(R.id.controls_layout)!!
        rewindCounter = findViewById<TextView>(R.id.rewind_counter)!!
        rewindSymbol = findViewById<ViewGroup>(R.id.rwd_skip_tap)!!
        forwardCounter = findViewById<TextView>(R.id.forward_counter)!!
        forwardSymbol = findViewById<ViewGroup>(R.id.ff_skip_tap)!!
        detailsButton = findViewById<Button>(R.id.playback_btn_details)!!
        nextEpisodeBtn = findViewById<Button>(R.id.playback_btn_next_episode)!!

        // One listener instance, built with this view and 7, serves all eight buttons below.
        // recordButton is bound but gets no click listener here.
        val playbackOnClickListener = SeriesOptionsClickListener(this, 7)
        playPauseBtn.setOnClickListener(playbackOnClickListener)
        forwardBtn.setOnClickListener(playbackOnClickListener)
        rewindBtn.setOnClickListener(playbackOnClickListener)
        skipBtn.setOnClickListener(playbackOnClickListener)
        audioOptionsBtn.setOnClickListener(playbackOnClickListener)
        backBtn.setOnClickListener(playbackOnClickListener)
        detailsButton.setOnClickListener(playbackOnClickListener)
        nextEpisodeBtn.setOnClickListener(playbackOnClickListener)

        // seekBarChangeListener is inherited, so seek handling stays in the shared base code.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        // The skip button starts hidden whenever the controls are built.
        showSkipBtn = false
        // The boolean marks direction: false for the forward arrows, true for the rewind arrows.
        ffAnimator = PlaybackArrows(forwardSymbol, false)
        rwdAnimator = PlaybackArrows(rewindSymbol, true)
    }
}
