package com.symerex.client.connect.tv.settings.recording;

import android.content.Context;

import app.mainmenu.ActivityHost;

import com.symerex.client.connect.core.recording.RecordingActionHandler2;
import com.symerex.client.connect.tv.PlaybackCallbacks;

/**
 * Adapts the TV manager to the RecordingActionHandler2 API; the same instance serves as its ui
 * delegate.
 */
public class TVRecordingManagerWrapper extends RecordingActionHandler2 {

    public final TVRecordingManagerImpl handler;

    public TVRecordingManagerWrapper(Context context, ActivityHost controllerHost, PlaybackCallbacks contentHost) {
        handler = new TVRecordingManagerImpl(context, controllerHost, contentHost);
        ui = handler;
    }
}
