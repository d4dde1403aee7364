package purchase

import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single

/**
 * Purchase source of an anonymous user. The store billing side is not in this build, so it knows
 * no offer and reports no purchase: everything stays unpaid.
 */
class AnonymousCredentials : PurchaseSource {
    override fun getOffer(offerId: String): ContentItem? = null

    override fun buildSkuKey(skuIds: List<String>?): String? = null

    override val purchasedData: Single<List<PurchasedData?>>?
        get() = Single.just(emptyList())
}
