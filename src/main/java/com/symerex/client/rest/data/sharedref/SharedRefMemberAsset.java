package com.symerex.client.rest.data.sharedref;

/**
 * One member of a shared reference; its asset is a program or an on-demand asset.
 */
public class SharedRefMemberAsset {
    public Asset asset;
    public static class Asset {
        public com.symerex.client.rest.data.ProgramData program;
        public com.symerex.client.rest.data.VideoOnDemandData vod;
    }
}
