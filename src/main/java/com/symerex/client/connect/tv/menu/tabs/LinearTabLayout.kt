package com.symerex.client.connect.tv.menu.tabs

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.StyleableIds
import navtabs.NavTab

class LinearTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /** Animated tab transitions are only supported on L and above. */
    private val animationSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    val config: TabLayoutConfig
    var enableAnimation = false

    /** Id of the view that we prefer to focus on when the tab layout, or one of its descendants, requests focus. */
    var desiredFocusViewId = View.NO_ID

    /** Whether focus wraps from the first tab to the last one and back (see MainNavPresenter). */
    var wrapFocus = true

    init {
        val themeAttributes = context.obtainStyledAttributes(defStyleAttr, StyleableIds.themeAttrIds)
        // Index 0 of themeAttrIds is read as a boolean, and the result is always false below
        // Lollipop.
        this.enableAnimation = themeAttributes.getBoolean(0, false) && animationSupported
        // This is built after enableAnimation is final, so the config sees the SDK-gated value.
        this.config = TabLayoutConfig(context, this.enableAnimation)
        // The TypedArray must be recycled once its values have been read.
        themeAttributes.recycle()
    }

    /**
     * While `LinearTabLayout` does not have focus, only the view with ID ==
     * `desiredFocusViewId` is offered as focusable; otherwise the default
     * behavior applies.
     */

    override fun addFocusables(views: java.util.ArrayList<View>?,
                               direction: Int,
                               focusableMode: Int) {
        val viewWithFocusId = desiredFocusViewId

        // Offering only the remembered view makes focus that enters the layout land there. If that
        // view is missing, the default list is used.
        if (!hasFocus() && viewWithFocusId != View.NO_ID) {
            val view = findViewById<View>(viewWithFocusId)
            if (view != null) {
                views?.add(view)
                return
            }
        }

        super.addFocusables(views, direction, focusableMode)
    }

    /**
     * Attempts to request focus for the view with ID == `desiredFocusViewId`.
     */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val viewWithFocusId = desiredFocusViewId
        val focused = findViewById<View>(viewWithFocusId)
        // With NO_ID, findViewById returns null, so this falls through to the default behaviour.
        var result = focused?.requestFocus() ?: false
        if (result) {
            focused?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }

        return result || super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun removeAllViews() {
        // Nothing is reset on an already empty layout, so the remembered id survives that call.
        if (childCount > 0) {
            desiredFocusViewId = View.NO_ID
            super.removeAllViews()
        }
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        child?.let {
            // This stores the direct child's id, not the focused descendant's. A child without an
            // id stores NO_ID, which clears the preference.
            desiredFocusViewId = it.id
        }

        super.requestChildFocus(child, focused)
    }

    fun setTabListener(tabListener: TabSelectionListener) {
        config.tabClickListener = tabListener
    }

    /** Configuration data used to determine specific tab behavior and tab changes. */
    class TabLayoutConfig constructor(context: Context, val animated: Boolean) {
        internal var animationHolder: TabAnimationHolder? = null
        var tabClickListener: TabSelectionListener? = null
        val strings: LocalizedStrings = (AppManager.appDependencies!! as ConnectComponentImpl).networkConfig

        init {
            // Only preload animation data if the function is enabled.
            if (animated) {
                // The application context keeps the loaded animation from holding a reference to
                // the view's context.
                val animation = AnimationUtils.loadAnimation(context.applicationContext, R.anim.scale_up_animation)
                this.animationHolder = TabAnimationHolder(animation)
                // Fill after keeps the tab in its scaled-up state once the animation ends.
                animation?.setFillAfter(true)
                animation?.setFillEnabled(true)
            }
        }

    }

    interface TabSelectionListener {

        fun onTabFocused(tab: NavTab)

        fun onTabClicked(tab: NavTab)
    }

    /** Holder for a tab animation and the view it applies to. */
    internal class TabAnimationHolder(internal val animation: Animation) {
        internal var view: View? = null
    }

    /** Simple view holder for a tab item view. */
    class TabItemViews(val itemView: View) {
        val title: TextView = itemView.requireViewById(R.id.new_tab_title)
        val icon: SimpleDraweeView = itemView.requireViewById(R.id.tab_icon)

        /**
         * Equality depends only on itemView, matching hashCode, so two holders of the same view
         * are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TabItemViews) return false

            if (itemView != other.itemView) return false


            return true
        }

        override fun hashCode(): Int {
            return itemView.hashCode()
        }

        override fun toString(): String {
            return "TabVH(view=$itemView)"
        }
    }
}
