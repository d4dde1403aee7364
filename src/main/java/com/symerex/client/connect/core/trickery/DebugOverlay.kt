/*
 * Builds a translucent, non-focusable overlay from a layout resource, right-aligns its children
 * and writes a hint telling how to hide it, with all setup done once in the constructor.
 */
package com.symerex.client.connect.core.trickery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.fortcollins.tv.platform.R
import kotlin.jvm.JvmOverloads

class DebugOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.debug_overlay_layout, this)
        setBackgroundColor(Color.parseColor("#55FFFFFF"))
        isFocusable = false
        gravity = Gravity.END
        // The !! makes construction throw if the inflated layout lacks any of these three view
        // ids.
        val memory: TextView = findViewById<TextView>(R.id.debug_memory)!!
        val threads: TextView = findViewById<TextView>(R.id.debug_threads)!!
        val tip: TextView = findViewById<TextView>(R.id.debug_tip)!!
        tip.text = "To hide press: ↑↑↓↓→←"
    }
}
