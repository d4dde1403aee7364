package epg;

import com.symerex.client.connect.core.media.streammanager.StreamSession;
import com.symerex.platform.core.dto.StreamCounterResponse;

import rx.Single;
import rx.functions.Func1;
import stream.session.VendorStreamSession;

/**
 * Maps a stream session answer to a status; only kind 2 (the vendor stream manager) is used.
 */
public final class EpgRowAdapter implements Func1 {
    public final Object target;
    public final int kind;

    public EpgRowAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object call(Object obj) {
        if (kind != 2) {
            throw new UnsupportedOperationException("EpgRowAdapter kind " + kind);
        }
        VendorStreamSession manager = (VendorStreamSession) target;
        StreamCounterResponse response = (StreamCounterResponse) obj;
        // The keep-alive time (seconds) paces the next heartbeat; a missing one keeps the old pace.
        Long keepAlive = response.getKeepAliveTime();
        if (keepAlive != null && keepAlive > 0L) {
            manager.timeout = keepAlive * 1000L;
        }
        StreamCounterResponse.AtsUrlEncryption encryption = response.getAtsUrlEncryption();
        return Single.just(new StreamSession.StreamSessionStatus.SuccessStatus(encryption != null ? encryption.getKey() : null));
    }
}
