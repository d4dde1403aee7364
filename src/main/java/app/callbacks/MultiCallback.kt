package app.callbacks

import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.sequencer.tasks.VendingDismissListener
import com.symerex.client.connect.core.sequencer.tasks.VendingTask

/**
 * Alert close callback picked by [kind]. Kind 7: closing the vending error alert fails the
 * [owner] task with [message], the same as dismissing it.
 */
class MultiCallback(@JvmField val kind: Int, @JvmField val owner: Any, @JvmField val message: String?) :
    BaseAlertDialog.DismissListener {

    override fun onDismiss() {
        when (kind) {
            7 -> VendingDismissListener(owner as VendingTask, message).onDismiss(null)
            else -> throw UnsupportedOperationException("MultiCallback kind $kind for ${owner.javaClass.name}")
        }
    }
}
