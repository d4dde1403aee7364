/*
 * Callable whose id picks the work done with target. Id 0 decides, for a SubscriptionCheck,
 * whether its content may be bought; any other id fetches advertising ID info for an
 * AndroidAppInfo's context.
 */
package bratera

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.purchase.ContentPurchaseChecker
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.symerex.client.connect.core.util.AlertUtils
import com.symerex.client.connect.core.util.AndroidAppInfo
import java.io.IOException
import java.util.concurrent.Callable

class BackgroundTask(val target: Any?, val id: Int) : Callable<Any?> {
    @Throws(GooglePlayServicesNotAvailableException::class, IOException::class)
    override fun call(): Any? {
        when (this.id) {
            // Null content returns false without an alert; content that is not purchasable shows a
            // purchase alert and also returns false.
            0 -> {
                val check = this.target as SubscriptionCheck
                val contentData = check.contentData
                var purchasable = false
                if (contentData != null) {
                    if (ContentPurchaseChecker.isPurchasable(contentData)) {
                        purchasable = true
                    } else {
                        AlertUtils.showPurchaseAlert(contentData, check.context, null)
                    }
                }
                return purchasable
            }
            else -> {
                // Fetching advertising ID info blocks, so this branch must run off the main
                // thread.
                val info = this.target as AndroidAppInfo
                return AdvertisingIdClient.getAdvertisingIdInfo(info.context)
            }
        }
    }
}
