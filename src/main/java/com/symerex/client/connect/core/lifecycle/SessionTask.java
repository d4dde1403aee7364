/*
 * An rx Action0 whose call branches on the mode fixed at construction. Mode 0 returns at once,
 * mode 1 forces an upload of remote logs, and mode 2 writes a debug event about a catchup
 * recording.
 */
package com.symerex.client.connect.core.lifecycle;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.RemoteLogger;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import app.session.PlaybackCallbacks;
import rx.functions.Action0;

public final class SessionTask implements Action0 {

    public final int mode; // 0 : nothing 1 : RemoteLogger 2 : catchup log other : PlaybackHelper

    public SessionTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void call() {
        switch (mode) {
            case 0:
                return;

            case 1:
                RemoteLogger.forceUpload();
                return;

            case 2:
                int idleState = PlaybackCallbacks.STATE_IDLE;
                EventHub.getInstance().debug("s", "Updated playback session model with catchup recording.");
                return;

            default:
                int startIndex = PlaybackHelper.DEFAULT_START_INDEX;
                return;
        }
    }
}
