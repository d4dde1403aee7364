package app.offers;

import com.symerex.client.rest.data.OfferData;

/** One offer of the catalog, as fetched from the offer details. */
public final class CatalogEntry {
    public final OfferData offer;

    public CatalogEntry(OfferData offer) {
        this.offer = offer;
    }
}
