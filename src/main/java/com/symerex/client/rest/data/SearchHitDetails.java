package com.symerex.client.rest.data;

/**
 * One search hit; its result holds the asset of the hit's type.
 */
public class SearchHitDetails {
    public Result result;
    public static class Result {
        public String ref_id;
        public String ref_type;
        public com.symerex.client.rest.data.sharedref.SharedRefSearchHit shared_ref;
        public SeriesData series;
        public ProgramData program;
        public VideoOnDemandData vod;
        public ChannelData channel;
    }
}
