package app.refresh;

import app.offers.CatalogEntry;
import purchase.ContentItem;
import com.symerex.client.vending.constants.VendingConstants;

/** One offer as the store shows it: its catalog entry and, when the purchase source has one, its vending item. */
public final class SearchEntry {
    public final CatalogEntry details;
    public final ContentItem item;

    public SearchEntry(CatalogEntry details, ContentItem item) {
        this.details = details;
        this.item = item;
    }

    /** Whether the purchase source holds this offer active or canceled (still granted, as PurchaseSync counts it). */
    public boolean isPurchased() {
        return item != null && (VendingConstants.PURCHASED_STATUS.ACTIVE.getValue().equalsIgnoreCase(item.data.status)
                || VendingConstants.PURCHASED_STATUS.CANCELED.getValue().equalsIgnoreCase(item.data.status));
    }

    /** Whether the purchase source holds this offer in the active state. */
    public boolean isActive() {
        return item != null && VendingConstants.PURCHASED_STATUS.ACTIVE.getValue().equalsIgnoreCase(item.data.status);
    }
}
