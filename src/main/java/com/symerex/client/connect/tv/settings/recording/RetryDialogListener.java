/*
 * Links an error alert's buttons to RecordingSettingsFragment: retry runs the stored task, and
 * cancel pops the screen through the fragment's navigation interface.
 */
package com.symerex.client.connect.tv.settings.recording;

import ui.alert.ErrorAlert;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.tv.FragmentNavigator;
import functions.AdTask;

public final class RetryDialogListener implements ErrorAlert.RetryListener {
    public final RecordingSettingsFragment fragment;
    public final AdTask task;

    public RetryDialogListener(RecordingSettingsFragment recordingSettingsFragment, AdTask adTask) {
        this.fragment = recordingSettingsFragment;
        this.task = adTask;
    }

    @Override
    public final void onRetry() {
        AdTask adTask = this.task;
        // A null task makes retry do nothing. Any Throwable from the task is logged with its
        // message and not rethrown, so the alert callback never sees it.
        if (adTask != null) {
            try {
                adTask.run();
            } catch (Throwable th) {
                EventHub.getInstance().error("ManageRecordingsFragment", "Error while retrying:" + th.getMessage());
            }
        }
    }

    @Override
    public final void onCancel() {
        int i = RecordingSettingsFragment.INITIAL_TAB;
        ((FragmentNavigator) this.fragment.uiFragmentInterface).doPop(true);
    }
}
