/*
 * Handles a failed stream-session reset in LivePlayer's restart path by dispatching the original
 * error reason and code as a media event; the reset failure itself is not passed on.
 */
package app.player;

import io.reactivex.rxjava3.functions.Consumer;

public final class RetryConsumer implements Consumer {
    public final long code;
    public final LivePlayer player;
    public final String reason;

    public RetryConsumer(LivePlayer player, String reason, long code) {
        this.player = player;
        this.reason = reason;
        this.code = code;
    }

    @Override
    public final void accept(Object obj) {
        Throwable resetFailure = (Throwable) obj;
        this.player.dispatchMediaEvent(this.reason, null, this.code);
    }
}
