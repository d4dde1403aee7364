package com.symerex.client.rest.data;

import java.util.List;

/**
 * A purchase of the profile: its offer, status, SKUs and trial. Times are epoch seconds.
 */
public class PurchasedData {
    public int id;
    public String offer_id;
    public String type;
    public String offer_type;
    public long created_time;
    public long remaining_duration;
    public String status;
    public boolean has_trial;
    public long trial_remaining_duration;
    public long trial_start_time;
    public long trial_end_time;
    public List<String> sku_ids;
}
