/*
 * Removes the head of the warden's pendingIds queue if the queue holds any entry; on an empty
 * queue it does nothing.
 */
package com.symerex.client.connect.mobile;

import app.state.StateAction;

public final class ClearQueueHeadTask extends StateAction {
    public final MessageWarden warden;

    public ClearQueueHeadTask(MessageWarden warden) {
        this.warden = warden;
    }

    @Override
    public final void run() {
        MessageWarden warden = this.warden;
        if (!warden.pendingIds.isEmpty()) {
            warden.pendingIds.remove();
        }
    }
}
