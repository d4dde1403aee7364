package purchase

import com.symerex.client.rest.data.PurchasedData
import network.NetworkSingle

/**
 * Provides purchase-related data.
 */
interface PurchaseSource {
  /**
   * Returns null when no offer matches the id.
   */
  fun getOffer(offerId: String): ContentItem?
  fun buildSkuKey(skuIds: List<String>): String?
  val purchasedData: NetworkSingle<List<PurchasedData?>?>?
}
