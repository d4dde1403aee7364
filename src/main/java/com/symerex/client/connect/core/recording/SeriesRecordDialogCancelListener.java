package com.symerex.client.connect.core.recording;

import android.content.DialogInterface;

import functions.AdTask;

/**
 * Runs the stored RecordingDismissRunnable, if present, when the dialog is cancelled, for example
 * by back or an outside touch. That runnable's variant decides between recording from the schedule
 * and loading series options.
 */
public final class SeriesRecordDialogCancelListener implements DialogInterface.OnCancelListener {
    public final AdTask action;

    public SeriesRecordDialogCancelListener(RecordingDismissRunnable recordingDismissRunnable) {
        this.action = recordingDismissRunnable;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AdTask adTask = this.action;
        if (adTask != null) {
            adTask.run();
        }
    }
}
