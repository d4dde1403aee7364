/*
 * A focusable Leanback card for a horizontal filter button, which inflates its layout into itself
 * and keeps the filter label and the selected tick for callers to update. The one-argument
 * constructor wraps the context in the main image card style. The attribute constructor takes its
 * style from styleFor, which prefers the view's own style attribute and otherwise reads the
 * theme's image card style.
 */
package com.symerex.client.connect.tv.presenters.pcd

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.leanback.widget.BaseCardView
import androidx.leanback.R as LeanbackR
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ui.LocalizedTextView

class FilterButtonView : BaseCardView {
    lateinit var filterTextView:LocalizedTextView
    lateinit var tickImageView:ImageView

    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.MainImageCardView))

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        ContextThemeWrapper(context, styleFor(
            context,
            attrs
        )), attrs, defStyleAttr)

    init {

        if (getId() == View.NO_ID) {
            setId(R.id.cardview)
        }
        setFocusable(true)
        setFocusableInTouchMode(true)
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS)
        LayoutInflater.from(getContext()).inflate(R.layout.filter_button_horizontal, this)

        // requireViewById throws if the inflated layout lacks either ID, so a layout that drops
        // them fails when the card is built.
        filterTextView = requireViewById(R.id.textview_filter_horizontal)
        tickImageView = requireViewById(R.id.filter_selected_tick)
    }
}

// Uses the style set on the view, else the card view style from the theme.
private fun styleFor(context: Context, attrs: AttributeSet): Int {
    val viewStyle = attrs.styleAttribute
    if (viewStyle == 0) {
        val typedArray = context.obtainStyledAttributes(LeanbackR.styleable.LeanbackTheme)
        val themeStyle = typedArray.getResourceId(LeanbackR.styleable.LeanbackTheme_imageCardViewStyle, 0)
        typedArray.recycle()
        return themeStyle
    }
    return viewStyle
}
