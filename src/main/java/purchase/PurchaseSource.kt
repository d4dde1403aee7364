/*
 * Declares an offer lookup by id, a key built from SKU ids, and an asynchronous list of purchased
 * data.
 */
package purchase

import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single

/**
 * Provides purchase-related data.
 */
interface PurchaseSource {
  fun getOffer(offerId: String): ContentItem?
  fun buildSkuKey(skuIds: List<String>?): String?
  val purchasedData: Single<List<PurchasedData?>>?
}
