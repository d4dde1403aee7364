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
        String str = "";
        long recordedDate;
        switch (kind) {
            case 0:  // description token
                ContentData data = (ContentData) _obj;
                if (data.vodData != null) {
                    str = data.vodData.description;
                } else if (data.seriesData != null) {
                    str = data.seriesData.description;
                } else if (data.programData != null) {
                    str = data.programData.description;
                } else if (data.recording != null) {
                    str = data.recording.description;
                } else if (data.tile != null) {
                    // External tiles read description from their extended properties.
                    str = ContentData.Type.EXTERNAL == data.dataType ? data.tile.getExtendedProperty("description") : data.tile.description;
                } else if (data.sharedRef != null) {
                    str = data.sharedRef.description;
                } else {
                    str = null;
                }
                return str;

            case 1:  // provider token
                data = (ContentData) _obj;
                if (ContentData.Type.EXTERNAL == data.dataType && data.tile != null) {
                    str = data.tile.getExtendedProperty("provider");
                }
                return str;

            case 2:  // recorded time and date token
                data = (ContentData) _obj;
                recordedDate = RecordingUtils.getRecordedDate(data);
                // The recorded date is in seconds; 0 or less yields "".
                str = recordedDate > 0 ? TimeUtils.formatTimestamp(recordedDate * 1000L, "M/d") : "";
                return str;

            case 3:  // season and episode token
                data = (ContentData) _obj;
                return TokenTranslationMaps.formatSeasonEpisode(R.string.metadata_format_season_x_episode_y, data);

            // Network: subtype first; if empty and program data exists, the EPG channel's network
            // is used. Otherwise an empty subtype falls back to the shared reference or tile
            // network.
            default:
                data = (ContentData) _obj;
                str = data.subtype;
                EpgChannel channel;

                if (StringUtils.isEmpty(str) && data.programData != null) {
                    channel = AppManager.mainController.getEpgRepository().getChannelById(data.programData.channel_id);
                    if (channel != null) {
                        str = channel.network;
                    }
                } else if (StringUtils.isEmpty(str) && data.sharedRef != null) {
                    str = data.sharedRef.network;
                } else if (StringUtils.isEmpty(str) && data.tile != null) {
                    str = data.tile.network;
                }
                return str;
        }
    }
}
