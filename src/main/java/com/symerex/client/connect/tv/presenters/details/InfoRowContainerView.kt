/*
 * Defines a constraint layout that passes remote key events to a swappable interceptor first.
 */
package com.symerex.client.connect.tv.presenters.details

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.rows.KeyEventInterceptor
import app.ui.rows.RemoteKeyView

/**
 *  Container that lets an attached interceptor handle key events from the
 *  remote before the layout does.
 */
class InfoRowContainerView : ConstraintLayout, RemoteKeyView {
    /**
     * Whoever owns the row sets this, and null means no interception.
     */
    override var keyEventInterceptor: KeyEventInterceptor? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(context, attributeSet, i)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // When the interceptor returns true, the event is consumed and normal dispatch is skipped.
        // When the interceptor is null or returns false, the layout dispatches as usual.
        return keyEventInterceptor?.handleKeyEvent(event) == true || super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
}
