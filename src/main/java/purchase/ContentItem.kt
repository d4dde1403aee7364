package purchase

import com.symerex.client.rest.data.PurchasedData

/**
 * A purchase as the vending side holds it, keyed by its offer id.
 */
class ContentItem(@JvmField val data: PurchasedData)
