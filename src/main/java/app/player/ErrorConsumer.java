/*
 * Error handler for the program lookups that LivePlayer subscribes to; the Throwable is ignored
 * and the variant picks the fallback. Variant 0 logs video start and program start with no
 * program. Any other variant sets current and last content to the channel with a null program.
 */
package app.player;

import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Consumer;

public final class ErrorConsumer implements Consumer {
    public final int variant;
    public final LivePlayer player;

    public ErrorConsumer(LivePlayer livePlayer, int i) {
        this.variant = i;
        this.player = livePlayer;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.variant;
        LivePlayer livePlayer = this.player;
        switch (i) {
            case 0:
                Throwable th = (Throwable) obj;
                livePlayer.logVideoStart(null);
                livePlayer.logProgramStarted(null);
                return;
            default:
                Throwable th2 = (Throwable) obj;
                livePlayer.getClass();
                EventHub.getInstance().currentContent.update(livePlayer.program, null);
                EventHub.getInstance().lastContent.update(livePlayer.program, null);
                return;
        }
    }
}
