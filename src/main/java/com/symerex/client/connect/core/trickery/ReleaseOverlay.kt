/*
 * Inflates a fixed layout into a LinearLayout at construction and adds no behavior of its own.
 */
package com.symerex.client.connect.core.trickery

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.fortcollins.tv.platform.R
import kotlin.jvm.JvmOverloads

/**
 * NO_FLAGS is zero, so by default no theme attribute is consulted for a default style.
 */
class ReleaseOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = NO_FLAGS) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.release_overlay_layout, this)
    }

    companion object {
        const val NO_FLAGS = 0
    }
}
