package androidx.activity

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView

/**
 * Runnable that runs one of several UI steps, chosen by taskType. target must be the type cast in
 * that branch.
 */
class h_2(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            14 -> {
                // Shows the soft keyboard for the hidden PIN edit text.
                val pinView = target as CustomPinEditTextView
                pinView.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(pinView.editText, 0)
            }
            // A refresh other than a DMA update redraws the module list with the items it holds.
            18 -> (target as modules.BaseModuleChildActivity).adapter.notifyDataSetChanged()
            22 -> (target as ViewGroup).visibility = View.GONE
        }
    }
}
