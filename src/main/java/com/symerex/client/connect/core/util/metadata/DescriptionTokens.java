/*
 * Turns a ContentData item into the text of one metadata token. The kind given to the constructor
 * selects the token: 0 description, 1 provider, 2 recorded date, 3 season and episode, and any
 * other value the network name. Each call casts its argument to ContentData, so any other type
 * throws ClassCastException. Where several data sources could supply a value, the first one
 * present in a fixed order wins.
 */
package com.symerex.client.connect.core.util.metadata;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

public final class DescriptionTokens implements TokenTranslationMaps.TranslationFunction {

    public final int kind;

    public DescriptionTokens(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object _obj) {
        String value = "";
        long recordedDate;
        switch (kind) {
            case 0:  // description token
                ContentData data = (ContentData) _obj;
                // Sources are checked in the order vod, series, program, recording, tile, shared
                // reference. A present source wins even when its description is null or empty.
                // Null comes back only when all six are absent.
                if (data.vodData != null) {
                    value = data.vodData.description;
                } else if (data.seriesData != null) {
                    value = data.seriesData.description;
                } else if (data.programData != null) {
                    value = data.programData.description;
                } else if (data.recording != null) {
                    value = data.recording.description;
                } else if (data.tile != null) {
                    // External tiles keep their description in an extended property rather than in
                    // the tile's own field.
                    value = ContentData.Type.EXTERNAL == data.dataType ? data.tile.getExtendedProperty("description") : data.tile.description;
                } else if (data.sharedRef != null) {
                    value = data.sharedRef.description;
                } else {
                    value = null;
                }
                return value;

            case 1:  // provider token
                data = (ContentData) _obj;
                // Only external tiles carry a provider. Every other item yields the empty string,
                // not null.
                if (ContentData.Type.EXTERNAL == data.dataType && data.tile != null) {
                    value = data.tile.getExtendedProperty("provider");
                }
                return value;

            case 2:  // recorded time and date token
                data = (ContentData) _obj;
                recordedDate = RecordingUtils.getRecordedDate(data);
                // The recorded date is in seconds, so it is scaled to milliseconds first: 90
                // becomes 90000 before month/day formatting. Zero or a negative value gives the
                // empty string.
                value = recordedDate > 0 ? TimeUtils.formatTimestamp(recordedDate * 1000L, "M/d") : "";
                return value;

            case 3:  // season and episode token
                data = (ContentData) _obj;
                return TokenTranslationMaps.formatSeasonEpisode(R.string.metadata_format_season_x_episode_y, data);

            // Network: subtype first; if empty and program data exists, the EPG channel's network
            // is used. Otherwise an empty subtype falls back to the shared reference or tile
            // network.
            default:
                data = (ContentData) _obj;
                value = data.subtype;
                EpgChannel channel;

                // The fallbacks are exclusive. If program data exists but its channel is not
                // found, the shared reference and tile networks are never tried, and the empty
                // subtype is returned.
                if (StringUtils.isEmpty(value) && data.programData != null) {
                    channel = AppManager.mainController.getEpgRepository().getChannelById(data.programData.channel_id);
                    if (channel != null) {
                        value = channel.network;
                    }
                } else if (StringUtils.isEmpty(value) && data.sharedRef != null) {
                    value = data.sharedRef.network;
                } else if (StringUtils.isEmpty(value) && data.tile != null) {
                    value = data.tile.network;
                }
                return value;
        }
    }
}
