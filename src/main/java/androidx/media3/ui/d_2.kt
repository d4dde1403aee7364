package androidx.media3.ui

import android.app.Dialog
import android.view.View
import com.symerex.client.connect.tv.settings.TvAgreementFragment

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class d_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            // The permission info dialog closes on its button.
            3 -> {
                (target as Dialog).dismiss()
                // Then the overlay's listener acts on the dialog mode: it asks for the permissions
                // (mode 1) or opens the settings.
                (target as app.ui.PermissionDialog).callback.onButtonClick(-1)
            }
            // The TV filter row's Ratings button opens the rating picker over the browse screen (the phone's opens it alike).
            9 -> app.filter.FilterListDialog((target as app.tv.browse2.FilterListPresenter).filterModel, view!!.context).apply { filterType = "Rating" }.show()
            10 -> (target as TvAgreementFragment).agreementViewModel.listener?.onDeclined()
            else -> throw IllegalStateException("d_2 click $selector")
        }
    }
}
