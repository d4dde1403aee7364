/*
 * Func1 that validates an Optional result and turns a bad one into a PlaybackResolverException.
 * Type 0 follows the catchup recording fetch in verifyPlayable: a present Recording whose status
 * is not "error" yields the stored content, and anything else is logged and fails with code 5.
 * Other types follow the recording-state load in resolveRecording and pass the Optional through
 * only when it holds ContentData with a recording; otherwise they throw code 1.
 */
package app.playback;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.core.util.Optional;
import com.symerex.client.rest.data.Recording;

import rx.functions.Func1;

public final class RecordingStatusFilter implements Func1 {
    public final ContentData content;
    public final int type;

    public RecordingStatusFilter(int i, ContentData contentData) {
        this.type = i;
        this.content = contentData;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.type) {
            case 0:
                Optional optional = (Optional) obj;
                // Both None and a Some holding an "error" status fall through to the same log line
                // and throw.
                if (optional instanceof Optional.Some) {
                    if (!"error".equals(((Recording) ((Optional.Some) optional).value).recording_status)) {
                        return this.content;
                    }
                }
                EventHub.getInstance().debug("NET003DEBUG", "Could not acquire valid catchup, recording object returned == {}", optional);
                throw new PlaybackResolverException(5, this.content);
            default:
                Optional optional2 = (Optional) obj;
                if (optional2 instanceof Optional.None) {
                    throw new PlaybackResolverException(1, this.content);
                }
                if (((ContentData) ((Optional.Some) optional2).value).recording == null) {
                    throw new PlaybackResolverException(1, this.content);
                }
                return optional2;
        }
    }
}
