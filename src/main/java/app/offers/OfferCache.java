package app.offers;

import com.symerex.client.rest.CoreAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The offer catalog of the vending state: offer details by offer id and the SKUs of free offers.
 * Both are replaced together under lock when the offers are fetched again from CoreAPI.
 */
public final class OfferCache {
    public static final Logger log = LoggerFactory.getLogger("OffersDataSource");

    public final Object lock = new Object();
    public final CoreAPI restApi;
    public Map<String, CatalogEntry> offersById = new HashMap<>();
    public Set<String> freeSkus = new HashSet<>();

    public OfferCache(CoreAPI restApi) {
        this.restApi = restApi;
    }
}
