/*
 * Lazily created singleton holding EPG batch sizing, retention and refresh ranges, read from the
 * "epg_config" client config object.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.log.EventHub;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class EpgConfig
{
    public static EpgConfig instance;
    public final long maxAgeSec;
    public int channelsInBatch = 10;
    public int hoursInBatch = 8;

    /**
     * The default 604800 equals 7 days × 86400 seconds.
     */
    public long retentionSeconds = 604800;

    public List<EPGRefreshRangeConfig> refreshRanges;

    public EpgConfig()
    {
        // Fixed at 7200 seconds (two hours); it is not read from config.
        maxAgeSec = 2 * 60 * 60;
        // Fields are read in order, and a JSONException on any of them keeps that field and the
        // later ones at their defaults. If that happens, refreshRanges stays null.
        try
        {
            JSONObject epgJson = ServiceAccessor.getClientConfig().getJsonObject("epg_config");
            channelsInBatch = epgJson.getInt("channels_in_batch_request");
            hoursInBatch = epgJson.getInt("hours_in_batch_request");
            retentionSeconds = EpgGridConfig.maxDaysFromConfig() * 86400;
            refreshRanges = EpgUtils.getEpgRefreshRanges();
        }
        catch (JSONException e)
        {
            String errorMessage = "Exception while loading EpgConfig from Client Config : {}";
            EventHub.getInstance().warn("h", errorMessage, e);
        }
    }

    public static EpgConfig getInstance()
    {
        if (instance == null)
        {
            instance = new EpgConfig();
        }

        return instance;
    }
}
