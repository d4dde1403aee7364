package eas.alerts;

import com.symerex.client.connect.core.media.streammanager.StreamSession;

import retrofit2.HttpException;
import rx.functions.Func1;

/**
 * Turns a failed stream session request into an error status; only kind 3 is used.
 */
public final class AlertMapper implements Func1 {
    public final Object target;
    public final int kind;

    public AlertMapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object call(Object obj) {
        if (kind != 3) {
            throw new UnsupportedOperationException("AlertMapper kind " + kind);
        }
        Throwable error = (Throwable) obj;
        // The HTTP status is the code when the server answered; -1 otherwise.
        long code = error instanceof HttpException ? ((HttpException) error).code() : -1L;
        String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
        return new StreamSession.StreamSessionStatus.ErrorStatus(message, error.toString(), code);
    }
}
