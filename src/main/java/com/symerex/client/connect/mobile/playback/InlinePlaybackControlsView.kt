package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.RangedSeekBar

class InlinePlaybackControlsView : MobilePlaybackControlsView {
    /**
     * Inline controls never allow seeking, whatever the seek bar shows.
     */
    override val isSeekEnabled: Boolean
        get() = false

    /**
     * The inline layout has no next-episode button, so this request is ignored.
     */
    override fun setNextEpisodeBtnVisibility(visiable: Boolean) {
    }

    var equalizerImage: ImageView? = null
    var equalizerAnimation: AnimationDrawable? = null

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    constructor (context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor (context: Context) : this(context, null)

    /**
     * Only the seek bar and equalizer image are bound here; equalizerAnimation is not assigned in
     * this method.
     */
    override fun initViews() {
        ((getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)) as LayoutInflater).inflate(R.layout.inline_controls, this)
        seekBar = findViewById<RangedSeekBar>(R.id.playback_seekbar)!!
        equalizerImage = findViewById<ImageView>(R.id.equalizer_image_view)
    }
}
