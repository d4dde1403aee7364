/*
 * Runs one of several completion actions, picked by kind. 0 notifies ProfileManager that a guest
 * session was created, 1 logs blackout-controller completion, and 2 logs that carousel fetching
 * finished. Any other value does nothing.
 */
package com.symerex.client.connect.core.login;

import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Action;

public final class CompletionTask implements Action {
    public final int kind;

    public CompletionTask(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ProfileManager.onGuestSessionCreated();
                return;
            case 1:
                EventHub.getInstance().debug("BlackoutController", "Blackout controller onComplete() called!");
                return;
            case 2:
                EventHub.getInstance().info("CarouselModuleModel", "Finished Fetching Carousel");
                return;
            default:
                return;
        }
    }
}
