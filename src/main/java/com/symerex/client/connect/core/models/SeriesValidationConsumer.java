/*
 * Writes validation and episode results into a SeriesRecordingModel, and the constructor's index
 * picks the path. Index 0 expects a list and sets channelsAvailable to whether it has items. Any
 * other index expects a ContentData and stores it as latestEpisode. Both paths log a debug line.
 */
package com.symerex.client.connect.core.models;

import io.reactivex.rxjava3.functions.Consumer;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.util.StringUtils;

import java.util.List;

public final class SeriesValidationConsumer implements Consumer {
    public final int index;
    public final SeriesRecordingModel model;

    public SeriesValidationConsumer(final SeriesRecordingModel model, final int index) {
        this.index = index;
        this.model = model;
    }

    @Override
    public final void accept(final Object value) {
        switch (index) {
            case 0: {
                final List channelList = (List) value;
                this.model.channelsAvailable = StringUtils.isNotEmpty(channelList);
                EventHub.getInstance().debug("y", "Finished validating channels availability for series recording");
                return;
            }
            default: {
                // The episode is stored before the availability check, so the check and the log
                // both read the new value.
                OttContentUtilsKt.isContentAvailable(this.model.latestEpisode = (ContentData) value);
                EventHub.getInstance().debug("y", "Finished Loading latest available episode: " + this.model.latestEpisode);
                return;
            }
        }
    }
}
