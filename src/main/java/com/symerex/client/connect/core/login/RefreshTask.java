/*
 * Runs a refresh-completion action picked by kind. 0 notifies ProfileManager that the token and
 * profile were refreshed, and 1 logs that the vending refresh finished. Any other value does
 * nothing.
 */
package com.symerex.client.connect.core.login;

import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Action;

public final class RefreshTask implements Action {
    public final int kind;

    public RefreshTask(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProfileManager.onTokenAndProfileRefreshed();
                return;
            case 1:
                EventHub.getInstance().debug("Vending Dialog", "Vending refresh complete");
                return;
            default:
                return;
        }
    }
}
