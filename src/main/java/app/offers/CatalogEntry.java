package app.offers;

import com.symerex.client.rest.data.OfferData;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** One offer of the catalog, as fetched from the offer details. */
public final class CatalogEntry {
    public final OfferData offer;
    /** Parses the offer's date strings (ISO 8601 with zone, e.g. 2024-05-01T00:00:00Z); one per entry, as the format is not thread-safe. */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);

    public CatalogEntry(OfferData offer) {
        this.offer = offer;
    }
}
