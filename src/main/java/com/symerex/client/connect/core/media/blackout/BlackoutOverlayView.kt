package com.symerex.client.connect.core.media.blackout

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Full-size overlay shown while a blackout is in effect: an image for IMAGE policies, a message
 * for TEXT ones. [content] is the image URL or the message.
 */
class BlackoutOverlayView(val type: Blackout.Type, content: String?, context: Context) : FrameLayout(context) {
    val content: String = content ?: ""
    var messageView: TextView? = null
    var imageView: SimpleDraweeView? = null

    init {
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (type == Blackout.Type.IMAGE) {
            imageView = SimpleDraweeView(context).also { addView(it, params) }
        } else {
            messageView = TextView(context).also { addView(it, params) }
        }
    }
}
