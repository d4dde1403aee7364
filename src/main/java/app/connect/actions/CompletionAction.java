/*
 * An RxJava completion callback whose int type picks one effect. Type 0 takes the remote-logging
 * lock and clears its config, type 1 logs a recordings refresh, types 2 to 4 write fixed debug
 * messages, and any other type does nothing.
 */
package app.connect.actions;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager;

public final class CompletionAction implements io.reactivex.rxjava3.functions.Action {
    public final int type;

    public CompletionAction(int type) {
        this.type = type;
    }

    @Override
    public final void run() {
        int action = this.type;
        if (action == 0) {
            // The lock stays held after run returns; UnlockLoggingAction with type 0 is what
            // releases it.
            RemoteLoggingManager.lock.lock();
            RemoteLoggingManager.config = null;
        } else if (action == 1) {
            InitializeRecordingManager.logRecordingsRefreshed();
        } else if (action == 2) {
            EventHub.getInstance().debug("Vending Dialog", "Vending refresh complete");
        } else if (action == 3) {
            EventHub.getInstance().debug("RecordingsRefreshPolicyHandler", "Refresh completed.");
        } else if (action != 4) {
        } else {
            EventHub.getInstance().debug("TVEASAlertListener", "Rendering EAN alert");
        }
    }
}
