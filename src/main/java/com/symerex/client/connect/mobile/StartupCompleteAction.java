/*
 * Runs when the splash screen's startup sequence completes: it logs the event, tells the startup
 * step to proceed, then releases the fragment's startup subscription.
 */
package com.symerex.client.connect.mobile;

import rx.functions.Action0;

import com.symerex.client.connect.core.StartupStep;
import com.symerex.client.connect.core.log.EventHub;

public final class StartupCompleteAction implements Action0 {
    public final StartupStep startupHandler;
    public final SplashFragment splashFragment;

    public StartupCompleteAction(
            final SplashFragment context,
            final StartupStep handler) {
        splashFragment = context;
        this.startupHandler = handler;
    }

    @Override
    public final void call() {
        EventHub.getInstance().debug("c0", "Splash Fragment - " +
            "Startup Sequence Completed " +
            " this: " + this);

        // notify the startup handler that startup is complete
        startupHandler.proceed();

        // release the startup subscription
        if (splashFragment.startupSubscription != null) {
            // The field is set to null after unsubscribing, so code that checks it sees no active
            // startup subscription, and a second call skips this block.
            splashFragment.startupSubscription.unsubscribe();
            splashFragment.startupSubscription = null;
        }
    }
}
