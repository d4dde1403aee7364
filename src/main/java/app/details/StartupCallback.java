package app.details;

import com.symerex.client.connect.core.StartupStep;

/**
 * Startup sequence callback for a {@link DetailsBaseActivity}.
 */
public final class StartupCallback implements StartupStep {

    public final DetailsBaseActivity activity;

    public StartupCallback(final DetailsBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the details once startup completes, if the content id changed and has not been handled yet.
     */
    @Override
    public final void proceed() {
        // Startup completion can fire on every resume; these flags make the load run once per new
        // content id.
        if (!this.activity.startupHandled) {
            if (this.activity.idChanged) {
                // The flags are set before onStartupReady runs, so a reentrant call does not load
                // again.
                this.activity.startupHandled = true;
                this.activity.idChanged = false;
                activity.onStartupReady();
            }
        }
    }
}
