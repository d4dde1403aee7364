package com.symerex.client.connect.core

import android.view.KeyEvent

/**
 * A fragment that takes over its host activity: the activity hands it the key, back, resume and
 * visible-behind callbacks, and lets it answer first. Every hook defaults to not handled.
 */
abstract class ActivityDelegateFragment : CoreFragment() {

    /** Sees every key event before the activity dispatches it; true consumes the event. */
    open fun handleKeyEvent(event: KeyEvent): Boolean = false

    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    open fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean = false

    open fun handleBackPressed(): Boolean = false

    open fun onResumeFragments() {}

    open fun onVisibleBehindCanceled() {}
}
