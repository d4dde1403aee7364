/*
 * Joins two content results into a new PlaybackSessionModel whose media type comes from the
 * owner's request. The first argument becomes live content and the second becomes primary content.
 * It also pushes the channel and program to the event hub's current content.
 */
package playback3;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Builds a session model from the live content and the primary content.
 */
public final class ContentSessionCombiner implements BiFunction {
    public final PlaybackSessionModelFetcher owner;

    public ContentSessionCombiner(PlaybackSessionModelFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object liveContent, Object primaryContent) {
        PlaybackSessionModelFetcher owner = this.owner;
        ContentData live = (ContentData) liveContent;
        ContentData primary = (ContentData) primaryContent;
        PlaybackSessionModel sessionModel = new PlaybackSessionModel();
        sessionModel.mediaType = owner.repository.requestedMediaType;
        sessionModel.primaryContent = primary;
        sessionModel.liveContent = live;
        // If either the channel or the program is missing, the hub update is skipped, but the
        // model is still returned.
        if (primary.channelData != null && live.programData != null) {
            EventHub.getInstance().currentContent.update(primary.channelData, live.programData);
        }
        return sessionModel;
    }
}
