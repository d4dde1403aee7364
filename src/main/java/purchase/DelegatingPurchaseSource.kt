/*
 * Forwards every PurchaseSource call to a delegate assigned after construction. Any call before
 * assignment throws UninitializedPropertyAccessException.
 */
package purchase

import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single

class DelegatingPurchaseSource : PurchaseSource {
  lateinit var delegate: PurchaseSource
  override fun getOffer(offerId: String): ContentItem? {
      return delegate.getOffer(offerId)
  }

  override fun buildSkuKey(skuIds: List<String>?): String? {
      return delegate.buildSkuKey(skuIds)
  }

  override val purchasedData: Single<List<PurchasedData?>>?
      get() = delegate.purchasedData
}
