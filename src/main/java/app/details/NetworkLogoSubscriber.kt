/*
 * Receives the single result of a network details request and, when it is present, builds an image
 * description from the content's subheading and secondary label. It then loads that image into the
 * activity's logo view through FrescoImage, attaching NetworkLogoListener so the text name is
 * hidden once the logo appears. Errors are only logged.
 */
package app.details

import io.reactivex.rxjava3.observers.DisposableSingleObserver
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity
import com.symerex.client.rest.data.ImageData

internal class NetworkLogoSubscriber(
    val activity: NetworkDetailsActivity
) : DisposableSingleObserver<Any>() {
    public override fun onSuccess(result: Any) {
        // A result that is not ContentData makes this cast throw.
        val info = result as ContentData?
        if (info != null) {
            val image = ImageData().apply {
                id = info?.subheading
                formats = listOfNotNull(info.secondaryLabel)
                name = "thumbnail"
            }
            FrescoImage.Builder(activity.networkLogo).apply {
                setIntegerDimensions(R.integer.logo_width, R.integer.logo_height)
                setFromImageData(image)
                listener = NetworkLogoListener(activity)
                apply()
            }
        }
    }

    public override fun onError(error: Throwable) {
        EventHub.getInstance().debug("NetworkDetails", "Failed to load network logo: $error")
    }
}
