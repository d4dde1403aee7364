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

    /** Purchased while the purchase source holds a granting purchase for this offer: active, or canceled (it grants until it runs out). */
    public boolean isPurchased() {
        return isActive() || isCanceled();
    }

    /** Prepaid only when the source's item carries the prepaid status. */
    public boolean isPrepaid() {
        return item != null && PurchaseStatus.WAS_PREPAID.name().equals(item.data.status);
    }

    /** Canceled purchases still grant their SKUs until they run out. */
    private boolean isCanceled() {
        return item != null && com.symerex.client.vending.constants.VendingConstants.PURCHASED_STATUS.CANCELED.getValue().equalsIgnoreCase(item.data.status);
    }

    /** The offer's status as the offer feeds name it (their "status" filter). */
    public enum SearchType {
        FREE, MRC_AVAILABLE, TRIAL_AVAILABLE, MRC_ACTIVE, MRC_CANCELED, TRIAL_ACTIVE, TRIAL_CANCELED, PREPAID
    }

    /**
     * Free offers by the catalog's offer type; otherwise by the purchase source's item: prepaid,
     * active or canceled (trial when the purchase has one), and available when there is none.
     */
    public SearchType getSearchType() {
        if ("free".equalsIgnoreCase(details.offer.offer_type)) {
            return SearchType.FREE;
        }
        if (isPrepaid()) {
            return SearchType.PREPAID;
        }
        boolean trial = item != null && item.data.has_trial;
        if (isActive()) {
            return trial ? SearchType.TRIAL_ACTIVE : SearchType.MRC_ACTIVE;
        }
        if (isCanceled()) {
            return trial ? SearchType.TRIAL_CANCELED : SearchType.MRC_CANCELED;
        }
        return SearchType.MRC_AVAILABLE;
    }

    /** Purchased while the source holds a granting purchase (active or canceled); not purchased without one. */
    public PurchaseStatus getState() {
        if (isPrepaid()) {
            return PurchaseStatus.WAS_PREPAID;
        }
        return isPurchased() ? PurchaseStatus.PURCHASED : PurchaseStatus.NOT_PURCHASED;
    }

    /** Offers of on-demand content, by the catalog's offer type. */
    public boolean isOnDemand() {
        return "vod".equalsIgnoreCase(details.offer.offer_type);
    }

    /** Offers of live channels, by the catalog's offer type. */
    public boolean isLive() {
        return "live".equalsIgnoreCase(details.offer.offer_type);
    }
}
