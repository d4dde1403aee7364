/*
 * An RxJava action that releases the remote-logging lock when its type is 0 and does nothing for
 * any other type.
 */
package app.connect.actions;

import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;

public final class UnlockLoggingAction implements io.reactivex.rxjava3.functions.Action {
    public final int type;

    public UnlockLoggingAction(int type) {
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.type != 0) {
            return;
        }
        RemoteLoggingManager.lock.unlock();
    }
}
