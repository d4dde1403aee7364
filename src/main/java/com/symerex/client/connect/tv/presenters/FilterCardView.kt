/*
 * A focusable Leanback card that inflates the filter small poster layout into itself and keeps its
 * poster image, placeholder text, title and selected-filter tick for callers to fill in. The
 * one-argument constructor always wraps the context in the main image card style. The attribute
 * constructor uses styleFor to pick the style instead. The init block runs after either
 * constructor, so every view field is set once construction ends.
 */
package com.symerex.client.connect.tv.presenters

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.leanback.widget.BaseCardView
import androidx.leanback.R as LeanbackR
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R

class FilterCardView : BaseCardView {
    lateinit var parent: RelativeLayout
    lateinit var mainImage: SimpleDraweeView
    lateinit var placeHolderText: TextView
    lateinit var titleView: TextView
    lateinit var selectedFilterImageView: ImageView
    lateinit var infoArea: ViewGroup

    constructor(context: Context) : super(ContextThemeWrapper(context, R.style.MainImageCardView))

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        ContextThemeWrapper(context, styleFor(
            context,
            attrs
        )), attrs, defStyleAttr)

    init {

        // A card that already has an ID keeps it, and only a card without one gets the shared
        // cardview ID.
        if (getId() == View.NO_ID) {
            setId(R.id.cardview)
        }
        setFocusable(true)
        setFocusableInTouchMode(true)
        // Focus stays on the card itself, so the remote moves between cards rather than into their
        // children.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS)
        LayoutInflater.from(getContext()).inflate(R.layout.filter_small_poster, this)
        parent = requireViewById(R.id.main_image_parent)
        mainImage = requireViewById(R.id.main_image)
        infoArea = requireViewById(R.id.info_field)
        titleView = infoArea.requireViewById(R.id.titleView)
        placeHolderText = requireViewById(R.id.image_placeholder_info)
        selectedFilterImageView = requireViewById(R.id.imageview_filter_selected_tick)
    }

}

// Uses the style set on the view, else the card view style from the theme.
private fun styleFor(context: Context, attrs: AttributeSet): Int {
    val viewStyle = attrs.styleAttribute
    if (viewStyle == 0) {
        // The typed array is recycled as soon as the single ID is read, and 0 comes back when the
        // theme sets no image card style.
        val typedArray = context.obtainStyledAttributes(LeanbackR.styleable.LeanbackTheme)
        val themeStyle = typedArray.getResourceId(LeanbackR.styleable.LeanbackTheme_imageCardViewStyle, 0)
        typedArray.recycle()
        return themeStyle
    }
    return viewStyle
}
