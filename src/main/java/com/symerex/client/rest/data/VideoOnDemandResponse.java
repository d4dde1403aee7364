/*
 * Holds a list of on-demand assets; vods starts null, not empty.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * On-demand assets.
 */
public class VideoOnDemandResponse {
    public List<VideoOnDemandData> vods;
}
