/*
 * Handles the network logo's Fresco image load: once the final image is set, the logo view takes
 * the network name's text as its content description and the name label is hidden.
 */
package app.details

import android.graphics.drawable.Animatable
import android.view.View
import com.facebook.drawee.controller.BaseControllerListener
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity

internal class NetworkLogoListener(val activity: NetworkDetailsActivity): BaseControllerListener<Any>() {

    override fun onSubmit(id: String?, callerContext: Any?) {}

    override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
        activity.networkLogo.contentDescription = activity.networkName.text
        activity.networkName.visibility = View.GONE
    }
}
