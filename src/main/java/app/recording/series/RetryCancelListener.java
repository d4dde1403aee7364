/*
 * Handles the choices in the load error alert of RecordedEpisodesFragment. Retry runs
 * loadRecording again, and Cancel pops the screen through the fragment's host navigator.
 */
package app.recording.series;

import com.symerex.client.connect.tv.FragmentNavigator;

import app.mainmenu.ActivityHost;

import ui.alert.ErrorAlert;

public final class RetryCancelListener implements ErrorAlert.RetryListener {
    public final RecordedEpisodesFragment fragment;

    public RetryCancelListener(RecordedEpisodesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRetry() {
        fragment.loadRecording();
    }

    @Override
    public final void onCancel() {
        ActivityHost uiFragmentInterface = fragment.uiFragmentInterface;
        // If no host interface is attached, Cancel does nothing and the screen stays open.
        if (uiFragmentInterface != null) {
            ((FragmentNavigator) uiFragmentInterface).doPop(true);
        }
    }
}
