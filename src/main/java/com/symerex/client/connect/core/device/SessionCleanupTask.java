/*
 * An RxJava 1 Action0 that runs one of three actions picked by the code given at construction.
 * Code 0 clears the device registration response. Code 1 writes a debug log entry tagged for the
 * media session factory. Any other code marks the EULA as accepted in app preferences.
 */
package com.symerex.client.connect.core.device;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.session.MediaSessionFactory;
import com.symerex.client.connect.core.util.AppPreferences;

import java.util.ArrayList;

public final class SessionCleanupTask implements rx.functions.Action0 {
    public final int action;

    public SessionCleanupTask(int action) {
        this.action = action;
    }

    @Override
    public void call() {
        int i = this.action;
        switch (i) {
            case 0:
                DeviceManager.INSTANCE.setRegisterResponse(null);
                return;
            case 1: {
                ArrayList sessions = MediaSessionFactory.sessions;
                EventHub.getInstance().debug("MediaSessionFactory", "stopAllSessions");
                return;
            }
            default:
                AppPreferences appPreferences = AppPreferences.getInstance();
                appPreferences.setEulaAccepted();
                return;
        }
    }
}
