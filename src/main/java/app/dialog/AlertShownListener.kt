/*
 * Callback that AlertShowListener invokes with the dialog each time an alert appears.
 */
package app.dialog

import android.app.AlertDialog

interface AlertShownListener {
    fun alertShown(dialog: AlertDialog)
}
