package com.symerex.client.vending;

import android.content.Context;

import app.offers.CatalogEntry;
import app.offers.OfferCache;
import app.refresh.PeriodicRefresher;
import app.refresh.SearchEntry;
import purchase.ContentItem;
import purchase.DelegatingPurchaseSource;

import com.symerex.client.auth.AuthController;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.db.PurchaseDatabase;

import purchase.AnonymousCredentials;

import functions.AdTask;

import app.connect.component.ConnectComponentImpl;
import com.symerex.client.connect.core.AppManager;
import purchase.PurchaseSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;


/**
 * Process-wide holder of the vending state, offer catalog and purchase source; obtain it through
 * getInstance rather than constructing it.
 */
public final class VendingManager {

    // ==============================================================================================
    // Enums
    // ==============================================================================================

    public enum ErrorType {
        GENERIC_ERROR, THIRD_PARTY_ERROR, NETWORK_ERROR, SERVER_ERROR
    }

    public enum PurchaseStatus {
        PURCHASED, NOT_PURCHASED, WAS_PREPAID
    }

    // ==============================================================================================
    // Properties
    // ==============================================================================================

    /** store the singleton instance */
    public static VendingManager instance;

    /** the Core API */
    public CoreAPI coreApi;

    public static final Logger logger = org.slf4j.LoggerFactory.getLogger(VendingManager.class);

    /** the context */
    public Context context;

    public AdTask settings;

    /** the purchase helper */
    public final DelegatingPurchaseSource offerStore = new DelegatingPurchaseSource();

    public final VendingState state = new VendingState();

    public PeriodicRefresher helper;

    public VendingRefresher purchases;

    public OfferCache catalog;

    // ==============================================================================================
    // Singleton
    // ==============================================================================================

    public static VendingManager getInstance() {
        // Lazy creation without locking, so two threads calling this at the same time can each
        // build an instance; call it from one thread.
        if (instance == null) {
            instance = new VendingManager();
        }
        return instance;
    }

    // ==============================================================================================
    // Accessor methods
    // ==============================================================================================

    /**
     * @param offerId offer ID. text
     * @return search entry by ID
     */
    public SearchEntry getOffer(String offerId) {
        if (offerId == null) {
            return null;
        }
        // The catalog entry is required; a vending item is optional and is passed on as returned.
        CatalogEntry log = null;
        if (catalog != null) {
            log = catalog.offersById.get(offerId);
        }
        // An offer the catalog does not know yields null even if the purchase source has an item
        // for it.
        if (log == null) {
            return null;
        }
        ContentItem vendingItem = offerStore.getOffer(offerId);
        return new SearchEntry(log, vendingItem);
    }

    /**
     * get offers map
     * @return all offers map
     */
    public HashMap<String, SearchEntry> getAllOffers() {
        HashMap<String, SearchEntry> copy = new HashMap<>();
        Map<String, CatalogEntry> offers = null;
        if (catalog != null) {
            // Only reading the map reference happens under the lock; the loop below iterates the
            // live map, so writers must replace the map rather than mutate it.
            synchronized (catalog.lock) {
                offers = catalog.offersById;
            }
        }
        if (offers != null) {
            for (String key : offers.keySet()) {
                // Entries that getOffer turns to null are dropped, so the copy can hold fewer keys
                // than the catalog.
                SearchEntry entry = this.getOffer(key);
                if (entry != null) {
                    copy.put(key, entry);
                }
            }
        }
        return copy;
    }

    public ArrayList<String> getPurchasedOfferIds() {
        ArrayList<String> result = new ArrayList<>();
        for (Map.Entry<String, SearchEntry> next : getAllOffers().entrySet()) {
            SearchEntry entry = next.getValue();
            // Prepaid offers count as purchased for this list.
            if (entry.isPurchased() || entry.isPrepaid()) {
                result.add(entry.details.offer.offer_id);
            }
        }
        return result;
    }

    /**
     * @param skus SKUs to look for, such as a channel's sku_ids
     * @return the first SKU, in list order, that a held purchase grants, or null when none is
     */
    public String getPurchasedSku(List<String> skus) {
        if (StringUtils.isEmpty(skus)) {
            return null;
        }
        return offerStore.buildSkuKey(skus);
    }

    /** Deletes the stored purchases. */
    public void clearDatabase(Context context) {
        PurchaseDatabase database = PurchaseDatabase.instance != null ? PurchaseDatabase.instance : new PurchaseDatabase(context);
        database.clearPurchases();
    }

    /**
     * Finds an offer matching the requested SKUs
     *
     * @param skus selection of SKUs to search for
     * @return ID of the selected product.
     */
    public String selectOfferId(List<String> skus) {
        String id = null;
        // The first SKU, in list order, that is a known offer ID wins; the rest are ignored.
        if (catalog != null && catalog.offersById != null && !catalog.offersById.isEmpty() && !StringUtils.isEmpty(skus)) {
            for (String sku : skus) {
                if (catalog.offersById.containsKey(sku)) {
                    id = sku;
                    break;
                }
            }
        }
        if (id == null) {
            // With no catalog match, the ID comes from the purchase source, so the result need not
            // be a catalog offer ID.
            id = offerStore.buildSkuKey(skus);
        }
        return id;
    }

    public void switchToAnonymous() {
        logger.info("Switching to Anonymous");

        // A refresh is flagged only on the switch into anonymous mode; repeated calls leave
        // refreshState alone.
        if (!state.anonymous) {
            state.refreshState = VendingState.RefreshState.NEEDS_REFRESH;
        }
        state.anonymous = true;

        // apply new offer source
        AnonymousCredentials auth = new AnonymousCredentials();
        // Purchases are delegated to anonymous credentials from now on, even if already anonymous.
        offerStore.delegate = auth;
    }

    /**
     * Sets vending up once: the offer catalog over the Core API and the refresher that reloads it
     * from the purchases of offerStore, which starts on the anonymous source. Loading itself is
     * left to the startup tasks' refresh; a successful one marks the state loaded.
     */
    public void init(Context context, CoreAPI api) {
        this.context = context;
        this.coreApi = api;
        catalog = new OfferCache(api);
        purchases = new VendingRefresher(catalog, offerStore, state, () -> state.loaded = true);
        helper = new PeriodicRefresher(purchases);
        // Purchases are read anonymously until a user's source is switched in.
        switchToAnonymous();
        state.enabled = true;
        state.initialized = true;
    }

    /** Name of the user last switched in as purchase source; null until one is. */
    public String username;

    public void switchToAuthenticatedSource(String username, AuthController authController) {
        logger.info("Switching to Authenticated");

        // A refresh is flagged on the switch out of anonymous mode or to another user.
        if (state.anonymous || !java.util.Objects.equals(this.username, username)) {
            state.refreshState = VendingState.RefreshState.NEEDS_REFRESH;
        }
        state.anonymous = false;
        this.username = username;

        PurchaseDatabase database = PurchaseDatabase.instance != null ? PurchaseDatabase.instance : new PurchaseDatabase(context);
        offerStore.delegate = new PurchaseSync(authController, ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager(), coreApi, database);
    }

}
