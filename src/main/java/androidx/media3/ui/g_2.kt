package androidx.media3.ui

import android.app.Activity
import android.content.Context
import android.view.View
import com.symerex.client.connect.core.ServiceAccessor
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import com.symerex.client.connect.tv.live.TransitionOverlayLayout

/**
 * Click listener shared by many screens; [selector] picks which use of the captured [target] a
 * click is routed to.
 */
class g_2(val target: Any?, val selector: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (selector) {
            // The series record options' episodes row switches between new only and new and rerun, then rewrites the rows.
            2 -> {
                val presenter = target as com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
                val rule = presenter.model.optionsModel.workingOptions
                rule.allowReruns = !rule.allowReruns
                presenter.updateView()
            }
            // The upgrade is declined: the prompt closes.
            4 -> (target as Activity).finish()
            5 -> launchLocalChannelsApp(view!!.context)
            // Parental controls' "Forgot PIN" tells how to reset the PIN, as the TV's parental controls do.
            9 -> app.parental3.ParentalControls.showForgetPinDialog((target as androidx.fragment.app.Fragment).requireActivity(), null)
            12 -> (target as ContentInfoOverlay).dismissDialog()
            13 -> (target as TransitionOverlayLayout).showFilterOverlay(true)
            else -> throw IllegalStateException("g_2 click $selector")
        }
    }

    companion object {
        /** Opens the external local channels app named by the client config, when it is installed. */
        @JvmStatic
        fun launchLocalChannelsApp(context: Context) {
            val key = if (com.symerex.client.connect.core.AppManager.isTv()) "external_local_channels_app_package_name_tv"
                else "external_local_channels_app_package_name_mobile"
            val intent = context.packageManager.getLaunchIntentForPackage(ServiceAccessor.getClientConfig().getString(key))
            if (intent != null) {
                context.startActivity(intent)
            }
        }
    }
}
