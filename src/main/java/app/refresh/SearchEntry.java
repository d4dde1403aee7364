package app.refresh;

import app.offers.CatalogEntry;
import purchase.ContentItem;

import com.symerex.client.vending.VendingManager.PurchaseStatus;

/** One offer as the store shows it: its catalog entry and, when the purchase source has one, its vending item. */
public final class SearchEntry {
    public final CatalogEntry details;
    public final ContentItem item;

    /** Whether the purchase source holds this offer in the active state. */
    public boolean isActive() {
        return item != null && com.symerex.client.vending.constants.VendingConstants.PURCHASED_STATUS.ACTIVE.getValue().equalsIgnoreCase(item.data.status);
    }

    public SearchEntry(CatalogEntry details, ContentItem item) {
        this.details = details;
        this.item = item;
    }

    /** Purchased only when the purchase source holds an item for this offer and its status says so. */
    public boolean isPurchased() {
        return item != null && PurchaseStatus.PURCHASED.name().equals(item.data.status);
    }

    /** Prepaid only when the source's item carries the prepaid status. */
    public boolean isPrepaid() {
        return item != null && PurchaseStatus.WAS_PREPAID.name().equals(item.data.status);
    }
}
