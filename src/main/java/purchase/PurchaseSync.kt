package purchase

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.vending.db.PurchaseDatabase
import app.deferred.SwitchingSupplier
import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The content purchases of the active profile as the purchase server last reported them; the sync
 * itself is SwitchingSupplier's purchase case. Until a fetch succeeds both sets are empty, so
 * nothing counts as purchased.
 */
class PurchaseSync(
    @JvmField val authController: AuthController,
    @JvmField val profileManager: ProfileManager,
    @JvmField val api: CoreAPI,
    @JvmField val database: PurchaseDatabase
) : PurchaseSource {
    /** Held while [purchases] and [skuIds] are swapped, so readers see both from one load. */
    @JvmField
    val lock = Any()

    /** Purchases by offer id. */
    @JvmField
    var purchases: Map<String, ContentItem> = emptyMap()

    /** The SKU ids granted by active or canceled purchases. */
    @JvmField
    var skuIds: Set<String> = emptySet()

    override fun getOffer(offerId: String): ContentItem? = synchronized(lock) { purchases[offerId] }

    /** The first of [skuIds] that a held purchase grants, or null when none is. */
    override fun buildSkuKey(skuIds: List<String>?): String? = synchronized(lock) { skuIds?.firstOrNull { it in this.skuIds } }

    /** Fetches the purchases again (SwitchingSupplier's purchase case) on each subscription. */
    @Suppress("UNCHECKED_CAST")
    override val purchasedData: Single<List<PurchasedData?>>?
        get() = Single.defer(SwitchingSupplier(this, 5) as Supplier<SingleSource<List<PurchasedData?>>>)

    companion object {
        @JvmField
        val LOG: Logger = LoggerFactory.getLogger(PurchaseSync::class.java)
    }
}
