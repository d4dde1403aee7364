/*
 * The owner is cast according to kind: a PlaybackSessionModelFetcher for 0, an Android Context for
 * 1, and a ProgramBatchSource otherwise, so a mismatched owner fails with ClassCastException
 * inside apply. Kind 0 serves as the map step in the fetcher's VOD pipeline.
 */
package playback3;

import android.content.Context;

import app.epg.browse.ProgramBatchSource;
import app.epg.browse.ProgramItem;
import app.task.ContextCallable;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.epg.EpgUtils;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.TimeUtils;

import io.reactivex.rxjava3.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.clientconfig.ContextLoader;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

/**
 * Function whose behaviour is selected by kind: 0 builds a session model from content,
 * 1 falls back to the saved client-config after a load error, any other value adds
 * placeholder programs for channels missing from a program list.
 */
public final class SessionModelMapper implements Function {

    public final Object owner;
    public final int kind;

    public SessionModelMapper(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object input) {
        switch (kind) {
            case 0: {
                PlaybackSessionModelFetcher owner = (PlaybackSessionModelFetcher) this.owner;
                ContentData content = (ContentData) input;
                PlaybackSessionModel sessionModel = new PlaybackSessionModel();
                sessionModel.mediaType = owner.repository.requestedMediaType;
                sessionModel.primaryContent = content;
                // The same content fills both the primary and live slots, so getProgramData
                // returns this content's program data if it has any.
                sessionModel.liveContent = content;
                if (content.vodData != null) {
                    EventHub.getInstance().currentContent.update(content.vodData, null);
                }
                return sessionModel;
            }
            case 1:
                Context context = (Context) owner;
                Throwable ex = (Throwable) input;
                String tag = ContextLoader.TAG;
                EventHub eventHub = EventHub.getInstance();
                eventHub.error(tag, "Error while loading remote client-config, Error: {}", ex.getMessage());

                Single sharedPrefError;
                // With a saved config, the returned Single runs ContextCallable kind 1 when
                // subscribed. Without one, the original load error is emitted unchanged, so the
                // failure still reaches the subscriber.
                if (ContextLoader.loadSavedConfig(context) != null) {
                    EventHub.getInstance().error(tag, "Attempting to load last saved config from shared prefs");
                    sharedPrefError = new SingleFromCallable<>(new ContextCallable(context, 1));
                } else {
                    sharedPrefError = Single.error(ex);
                }
                return sharedPrefError;
            default:
                ProgramBatchSource source = (ProgramBatchSource) owner;
                List<ProgramItem> items = (List<ProgramItem>) input;

                int limit = ProgramBatchSource.INITIAL_OFFSET;
                // Ids of channels that already have an item; duplicates collapse, so the check
                // below is one hash lookup per repository channel.
                HashSet alreadyLoadedIds = new HashSet<>();
                for (int i = 0; i < items.size(); i++) {
                    alreadyLoadedIds.add(items.get(i).epgChannel.channelId);
                }
                for (EpgChannel channel : (ArrayList<EpgChannel>) AppManager.mainController.getEpgRepository().getChannels()) {
                    if (!alreadyLoadedIds.contains(channel.channelId)) {
                        // Each repository channel without an item gets a placeholder program
                        // starting at TimeUtils.alignedToMinutes(30) and lasting 1800, which
                        // equals 30 × 60. For example, if items cover channels A and B and the
                        // repository lists A, B and C, one item for C is appended and the list
                        // grows from 2 to 3.
                        long tba30MinEpgDuration = 1800;
                        ContentData data = ContentDataFactory.fromProgram(
                                EpgUtils.createTbaProgram(TimeUtils.alignedToMinutes(30), tba30MinEpgDuration, channel.channelId));
                        items.add(new ProgramItem(channel, data));
                    }
                }
                // The input list itself is extended and stored on the source, so after this call
                // the caller's list and source.items are the same object.
                source.items = items;
                return items;
        }
    }
}
