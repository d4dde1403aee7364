/*
 * Serves two of RecordingSettingsFragment's LiveData streams with one Observer class, chosen by
 * caseId: 0 for the loading status and any other id for the subscription upgrade flag. Each value
 * is cast to the type its case expects, so an instance registered on a stream of another type
 * throws ClassCastException when a value arrives.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.view.View;
import androidx.lifecycle.Observer;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.models.LoadingStatus;
import com.symerex.client.connect.core.ui.ToastHelper;

public final class SettingsObserver implements Observer {
    public final int caseId;
    public final RecordingSettingsFragment target;

    public SettingsObserver(RecordingSettingsFragment recordingSettingsFragment, int caseId) {
        this.caseId = caseId;
        this.target = recordingSettingsFragment;
    }

    // Case 0 follows the loading status, any other case the subscription upgrade flag.
    @Override
    public final void onChanged(Object obj) {
        int caseId = this.caseId;
        RecordingSettingsFragment recordingSettingsFragment = this.target;
        switch (caseId) {
            case 0:
                LoadingStatus loadingStatus = (LoadingStatus) obj;
                int i2 = RecordingSettingsFragment.INITIAL_TAB;
                recordingSettingsFragment.getClass();
                EventHub.getInstance().debug("ManageRecordings", "Loading Status: " + loadingStatus);
                // Cases follow LoadingStatus declaration order. Ordinal 0 shows the spinner and
                // hides the empty text. Ordinals 1 and 2 hide the spinner, build the rows adapter
                // if it is missing and refresh the empty text. Other ordinals are ignored, and
                // reordering the enum changes this mapping.
                int ordinal = loadingStatus.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1 || ordinal == 2) {
                        recordingSettingsFragment.setSpinnerVisible(false);
                        recordingSettingsFragment.setupRowsAdapter();
                        recordingSettingsFragment.updateEmptyView();
                        return;
                    }
                    return;
                }
                recordingSettingsFragment.setSpinnerVisible(true);
                recordingSettingsFragment.emptyView.setFocusable(false);
                recordingSettingsFragment.emptyView.setVisibility(View.INVISIBLE);
                return;
            default:
                Boolean upgradeDetected = (Boolean) obj;
                int i3 = RecordingSettingsFragment.INITIAL_TAB;
                recordingSettingsFragment.getClass();
                // The value must be non-null; true shows a long toast, and false does nothing.
                if (upgradeDetected.booleanValue()) {
                    ToastHelper.show(recordingSettingsFragment.requireContext(), recordingSettingsFragment.strings.getResolvedString(R.string.new_ndvr_subscription_upgrade_detected), ToastHelper.Duration.LONG);
                    return;
                }
                return;
        }
    }
}
