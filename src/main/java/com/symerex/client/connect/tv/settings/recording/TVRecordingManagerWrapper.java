package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;

import app.mainmenu.ActivityHost;

import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.tv.PlaybackCallbacks;

/**
 * Adapts the TV manager to the RecordingActionManager API; the same instance serves as its ui
 * delegate.
 */
public class TVRecordingManagerWrapper extends RecordingActionManager {

    public final TVRecordingManagerImpl handler;

    public TVRecordingManagerWrapper(Context context, ActivityHost controllerHost, PlaybackCallbacks contentHost) {
        handler = new TVRecordingManagerImpl(context, controllerHost, contentHost);
        ui = handler;
    }
}
