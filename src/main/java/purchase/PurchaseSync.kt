package purchase

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.vending.db.PurchaseDatabase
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
) {
    /** Held while [purchases] and [skuIds] are swapped, so readers see both from one load. */
    @JvmField
    val lock = Any()

    /** Purchases by offer id. */
    @JvmField
    var purchases: Map<String, ContentItem> = emptyMap()

    /** The SKU ids granted by active or canceled purchases. */
    @JvmField
    var skuIds: Set<String> = emptySet()

    companion object {
        @JvmField
        val LOG: Logger = LoggerFactory.getLogger(PurchaseSync::class.java)
    }
}
