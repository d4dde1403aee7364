/*
 * Supplies recording actions for a screen: createActionHandler ignores its Context argument and
 * builds an ActivityRecordingActionHandler from the Activity and RecordingView given at
 * construction.
 */
package com.symerex.client.connect.mobile.recordings;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.recording.RecordingActionManager;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;
import com.symerex.client.connect.core.recording.RecordingView;

public final class RecordingPresenterFactory extends RecordingButtonBinder {
    public final RecordingView dataSource;
    public final Activity activity;

    public RecordingPresenterFactory(Activity activity, RecordingView delegate) {
        this.dataSource = delegate;
        this.activity = activity;
    }

    @Override
    public RecordingActionManager createActionHandler(Context context) {
        return new ActivityRecordingActionHandler(activity, dataSource);
    }
}
