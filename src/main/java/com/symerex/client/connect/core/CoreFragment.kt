package com.symerex.client.connect.core

import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import app.dialog.BaseAlertDialog

/**
 * Base class for fragments.
 */
open class CoreFragment : Fragment() {
    /**
     * All hooks in this class default to no-op or false, so a subclass overrides only the ones it
     * handles.
     */
    open fun onPauseFragment() {
    }

    open fun onNewIntent(intent: Intent) {}

    open fun onResumeFragment() {}

    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * The AlertDialog buttons use this method to communicate the actions being done on them. Override this to
     * perform appropriate actions after the alert is dismissed.
     *
     * @param alert - The alert whose result is delivered.
     * @return - true or false to indicate if the result was consumed by the Fragment or not.
     */
    open fun onAlertResult(alert: BaseAlertDialog): Boolean {
        return false
    }

    /**
     * Returning false leaves the key event unconsumed.
     */
    open fun onKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    open fun onKeyMultiple(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onKeyLongPressed(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onRefreshData() {

    }
}
