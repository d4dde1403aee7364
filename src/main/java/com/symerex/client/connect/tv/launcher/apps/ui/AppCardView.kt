/*
 * Leanback card that shows one app's icon and name by inflating tv_app_card into itself and
 * keeping the two views it finds. The setters pass values straight to those views, and the card is
 * made focusable so remote navigation can land on it.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.BaseCardView
import com.fortcollins.tv.platform.R

class AppCardView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : BaseCardView(context, attrs, defStyleAttr) {
    private val imageView: ImageView
    private val nameView: TextView

    init {
        View.inflate(getContext(), R.layout.tv_app_card, this)
        // requireViewById throws if the layout lacks the id, so a layout that drops either view
        // fails at construction.
        imageView = requireViewById(R.id.app_icon)
        nameView = requireViewById(R.id.app_name)
        isFocusable = true
    }

    fun setImageDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setAppName(label: String?) {
        nameView.text = label
    }
}
