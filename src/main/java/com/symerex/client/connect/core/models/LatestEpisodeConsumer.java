/*
 * Writes a loaded series or episode back into a SeriesRecordingModel, and the index given at
 * construction picks the path. Index 0 passes the content to updateContent and then checks the
 * model's content for availability. Any other index treats the value as an episode. It filters the
 * episode by the model's channel ids when the model is filtered, stores it as latestEpisode,
 * checks it and logs it.
 */
package com.symerex.client.connect.core.models;

import io.reactivex.rxjava3.functions.Consumer;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.util.StringUtils;

import java.util.List;

public final class LatestEpisodeConsumer implements Consumer {
    public final int index;
    public final SeriesRecordingModel model;

    public LatestEpisodeConsumer(final SeriesRecordingModel model, final int index) {
        this.index = index;
        this.model = model;
    }

    @Override
    public final void accept(final Object content) {
        switch (index) {
            case 0: {
                model.updateContent((ContentData) content);
                OttContentUtilsKt.isContentAvailable(model.content);
                return;
            }
            default: {
                var episode = (ContentData) content;
                // Filtering runs only when the model is filtered and holds at least one channel
                // id; otherwise the episode is stored as received.
                if (model.filtered) {
                    List<String> channelIds = model.channelIds;
                    if (StringUtils.isNotEmpty(channelIds)) {
                        ContentDataUtils.filterByProgramIds(episode, channelIds);
                    }
                }

                model.latestEpisode = episode;
                ContentData latestEpisode = model.latestEpisode;
                OttContentUtilsKt.isContentAvailable(latestEpisode);
                EventHub.getInstance().debug("y", "Finished Loading latest available episode: " + model.latestEpisode);
                return;
            }
        }
    }
}
