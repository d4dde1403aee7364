package com.symerex.client.rest.data;

import java.util.List;

/**
 * An offer of the catalog.
 */
public class OfferData {
    public String offer_id;
    public String name;
    public List<String> sku;
    public String offer_type;
    public String thumbnail_id;
    public List<String> thumbnail_format_list;
    public int display_position;
    /** How the offer is bought, e.g. external_app for offers sold outside the app. */
    public String purchase_type;
    /** End of the offer's availability as a date string; blank when the offer does not expire. */
    public String availability_end_date;
    /** Name of the third-party catalog the offer belongs to. */
    public String thirdparty_catalog_name;
}
