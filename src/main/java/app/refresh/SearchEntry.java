package app.refresh;

import app.offers.CatalogEntry;
import purchase.ContentItem;

/** One offer as the store shows it: its catalog entry and, when the purchase source has one, its vending item. */
public final class SearchEntry {
    public final CatalogEntry details;
    public final ContentItem item;

    public SearchEntry(CatalogEntry details, ContentItem item) {
        this.details = details;
        this.item = item;
    }
}
