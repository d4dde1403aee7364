package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.rest.data.sharedref.SharedRef;

/**
 * One item of a carousel or feed. It carries the asset under the key of its type (program,
 * series, vod, network, channel, shared_ref or tile), plus the ids and images of featured items.
 */
public class Content {
    public String content_id;
    public String asset_id;
    public String program_description;
    public Images images;
    public String video_resolution;
    public java.util.List<String> bitrates;
    public ImageData image;
    public String image_type;
    public String image_url;
    public String host;

    @SerializedName("program")
    private ProgramData programData;
    @SerializedName("series")
    private SeriesData seriesData;
    @SerializedName("vod")
    private VideoOnDemandData vodData;
    @SerializedName("network")
    private NetworkData network;
    @SerializedName("channel")
    private ChannelData channelData;
    @SerializedName("shared_ref")
    private SharedRef sharedRef;
    @SerializedName("tile")
    private Tile tileItem;
    @SerializedName("advertisement")
    private Advertisement advertisement;

    /** Images of a featured item by size. */
    public static class Images {
        public String large;
    }

    public ProgramData getProgramData() {
        return programData;
    }

    public SeriesData getSeriesData() {
        return seriesData;
    }

    public VideoOnDemandData getVodData() {
        return vodData;
    }

    public NetworkData getNetwork() {
        return network;
    }

    public ChannelData getChannelData() {
        return channelData;
    }

    public SharedRef getSharedRef() {
        return sharedRef;
    }

    public Tile getTileItem() {
        return tileItem;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }
}
