/*
 * Passes every entry while unsubscribed content is shown; otherwise passes only networks and
 * entries that ContentPurchaseChecker reports as purchasable.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.util.ClientUtils
import app.purchase.ContentPurchaseChecker

object FullBleedVisible : (ContentData) -> Boolean {
    override fun invoke(input: ContentData): Boolean {
        return ClientUtils.getShowUnsubscribedContent() || input.dataType == ContentData.Type.NETWORK || ContentPurchaseChecker.isPurchasable(
            input
        )
    }
}
