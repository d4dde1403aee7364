/*
 * Provides the compact inline form of the playback controls. Seeking is reported as disabled, and
 * requests to show the next-episode button are ignored. initViews inflates inline_controls into
 * this view and binds only the header, time, seek and main button views, plus an optional
 * equalizer image. No click listeners are attached in this view, so button behaviour depends on
 * other code.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.RangedSeekBar

class InlinePlaybackControlsView : MobilePlaybackControlsView {
    /**
     * Always false, so shared code that checks this flag treats inline controls as non-seekable.
     */
    override val isSeekEnabled: Boolean
        get() = false

    /**
     * Deliberately empty, because this layout binds no next-episode button.
     */
    override fun setNextEpisodeBtnVisibility(visiable: Boolean) {
    }

    /**
     * Looked up without !!, so it is null when the layout lacks the id, and callers must check for
     * that.
     */
    var equalizerImage: ImageView? = null
    /**
     * Nullable, so anything that starts or stops the animation must handle null.
     */
    var equalizerAnimation: AnimationDrawable? = null

    /**
     * The one- and two-argument constructors chain here with null attrs and style 0.
     */
    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor (context: Context) : this(context, null)

    /**
     * Binds the seek bar, the equalizer image and the header, time and button views that the shared
     * controls code refreshes on whichever controls are active; equalizerAnimation is not assigned in
     * this method.
     */
    override fun initViews() {
        ((getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater).inflate(R.layout.inline_controls, this)
        seekBar = findViewById<RangedSeekBar>(R.id.playback_seekbar)!!
        equalizerImage = findViewById<ImageView>(R.id.equalizer_image_view)
        playBackHeaderView = findViewById<View>(R.id.titlebar_container)!!
        headerThumb = findViewById<ImageView>(R.id.playback_thumb)!!
        headerTextView1 = findViewById<TextView>(R.id.playback_txt_title1)!!
        headerTextView2 = findViewById<TextView>(R.id.playback_txt_title2)!!
        parentalRating = findViewById<TextView>(R.id.parental_rating)!!
        mediaQuality = findViewById<TextView>(R.id.media_quality)!!
        networkIcon = findViewById<ImageView>(R.id.network_identifier)!!
        seekbarCurrentText = findViewById<TextView>(R.id.playback_txt_seekcurrent)!!
        seekbarTotalText = findViewById<TextView>(R.id.playback_txt_seektotal)!!
        playPauseBtn = findViewById<ImageButton>(R.id.playback_btn_playpause)!!
        forwardBtn = findViewById<ImageButton>(R.id.playback_btn_forward)!!
        rewindBtn = findViewById<ImageButton>(R.id.playback_btn_rewind)!!
        recordButton = findViewById<Button>(R.id.playback_btn_record)!!
    }
}
