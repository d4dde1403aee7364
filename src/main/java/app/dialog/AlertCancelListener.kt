/*
 * Forwards a cancel of the dialog according to type. Type 0 calls the cancel listener of the
 * BaseAlertDialog passed as t. Any other type casts t to MovieDetailsFragment and pops it through
 * its navigator, doing nothing when the navigator is null.
 */
package app.dialog

import android.content.DialogInterface
import com.symerex.client.connect.tv.FragmentNavigator
import movies2.MovieDetailsFragment

class AlertCancelListener (private val t: Any,
                             private val type: Int) : DialogInterface.OnCancelListener {

    override fun onCancel(dialogInterface: DialogInterface) {
        when (type) {
            0 -> (t as BaseAlertDialog).cancelListener?.onCancel(dialogInterface)
            else -> {
                val navigator = (t as MovieDetailsFragment).uiFragmentInterface
                if (navigator != null) {
                    (navigator as FragmentNavigator).doPop(true)
                }
            }
        }
    }
}
