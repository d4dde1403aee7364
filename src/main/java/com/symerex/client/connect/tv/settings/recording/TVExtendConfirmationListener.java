/*
 * Answers the extend confirmation dialog. The positive button opens the series extra-time screen
 * for the stored content, settings and callback; any other button changes nothing. The callback
 * arrives as a PostRollUpdateAction and is kept under the wider IndexSelectionListener type.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.content.DialogInterface;

import app.dialog.BaseAlertDialog;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.IndexSelectionListener;
import com.symerex.client.connect.core.recording.PostRollSettingsModel;
import com.symerex.client.connect.core.recording.PostRollUpdateAction;

public final class TVExtendConfirmationListener implements BaseAlertDialog.ButtonClickListener {

    public final TVRecordingManagerImpl presenter;
    public final ContentData content;
    public final PostRollSettingsModel recordingInfo;
    public final IndexSelectionListener recordingCallback;

    public TVExtendConfirmationListener(TVRecordingManagerImpl presenter, ContentData content, PostRollSettingsModel recordingInfo, PostRollUpdateAction recordingCallback) {
        this.presenter = presenter;
        this.content = content;
        this.recordingInfo = recordingInfo;
        this.recordingCallback = recordingCallback;
    }

    @Override
    public void onButtonClick(int buttonId) {
        // The host and TV host are read from the manager when the user answers, not copied at
        // construction, so they are whatever the manager holds at that moment.
        if (buttonId == DialogInterface.BUTTON_POSITIVE) {
            SeriesExtraTimeFragment.show(content, recordingInfo, presenter.host, presenter.tvHost, recordingCallback);
        } else {
            presenter.getClass();
        }
    }
}
