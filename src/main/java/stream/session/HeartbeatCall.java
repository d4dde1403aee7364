/*
 * Callable that builds a heartbeat request when it is called, for use with Single.fromCallable.
 * Because of this, the network request is built at subscription time, not when the object is
 * created.
 */
package stream.session;

import app.session.ResultMapper;
import media.MediaParams;

import java.util.concurrent.Callable;

public final class HeartbeatCall implements Callable {
    public final VendorStreamSession manager;
    public final MediaParams media;
    public final long timestamp;

    public HeartbeatCall(VendorStreamSession streamSessionManager2, MediaParams mediaParams, long position) {
        this.manager = streamSessionManager2;
        this.media = mediaParams;
        this.timestamp = position;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        VendorStreamSession streamSessionManager2 = this.manager;
        MediaParams mediaParams = this.media;
        // The given position is sent as the stream position. Any error from the request is
        // replaced by the Single that ResultMapper kind 1 produces for this session and media.
        return streamSessionManager2.buildStreamRequest("heartbeat", mediaParams, this.timestamp).onErrorResumeNext(new ResultMapper(1, streamSessionManager2, mediaParams));
    }
}
