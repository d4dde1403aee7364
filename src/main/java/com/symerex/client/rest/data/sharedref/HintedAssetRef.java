package com.symerex.client.rest.data.sharedref;

/**
 * An asset reference with the airing window it stands for, in epoch seconds.
 */
public class HintedAssetRef extends AssetRef {
    public long start_time;
    public long end_time;
    public String channel_id;
}
