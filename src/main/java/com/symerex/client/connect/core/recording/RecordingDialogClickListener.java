package com.symerex.client.connect.core.recording;

import app.dialog.BaseAlertDialog;
import functions.AdTask;

/**
 * Routes a dialog button code to one of two optional tasks. Each task is skipped when it is null.
 */
public final class RecordingDialogClickListener implements BaseAlertDialog.ButtonClickListener {
    public final AdTask positiveAction;
    public final AdTask negativeAction;

    public RecordingDialogClickListener(AdPlaybackSetupTask adPlaybackSetupTask, RecordingDismissRunnable recordingDismissRunnable) {
        this.positiveAction = adPlaybackSetupTask;
        this.negativeAction = recordingDismissRunnable;
    }

    @Override
    public final void onButtonClick(int i) {
        // -1 and -2 are the values of Android's DialogInterface.BUTTON_POSITIVE and
        // BUTTON_NEGATIVE. Any other code, such as -3 for neutral, runs nothing.
        if (i == -1) {
            AdTask adTask = this.positiveAction;
            if (adTask != null) {
                adTask.run();
            }
        }
        if (i == -2) {
            AdTask adTask2 = this.negativeAction;
            if (adTask2 != null) {
                adTask2.run();
            }
        }
    }
}
