/*
 * Clicks on a recording cell are routed by matching the clicked view against the view holder's
 * buttons. Play hands the content to PlaybackLauncher, info pushes a details screen on the
 * presenter's UI host, and the remaining buttons each call one recording manager method, mostly
 * with the presenter's recording actions.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.FragmentNavigator;

import app.zaldafen.PlaybackLauncher;
import movies2.RecordingDetailsFragment;

/**
 * Action buttons of one recording list cell: play starts the content, info opens its details, and
 * the recording buttons run the matching action of the presenter's recording handler.
 */
public final class RecordingItemClickListener implements View.OnClickListener {
    public final RecordingListPresenter presenter;
    public final RecordingListPresenter.RecordingItemViewHolder viewHolder;
    public final ContentData contentData;

    /**
     * The content is fixed when the listener is made, so every click acts on that item.
     */
    public RecordingItemClickListener(RecordingListPresenter presenter, RecordingListPresenter.RecordingItemViewHolder viewHolder, ContentData contentData) {
        this.presenter = presenter;
        this.viewHolder = viewHolder;
        this.contentData = contentData;
    }

    @Override
    public final void onClick(View view) {
        RecordingListPresenter p = this.presenter;
        RecordingListPresenter.RecordingItemViewHolder vh = this.viewHolder;
        // Views are compared by identity; a click on any view that is not one of these buttons
        // does nothing.
        if (view == vh.playButton) {
            PlaybackLauncher.playContent(contentData, p.uiHost, p.settingsHost, false);
        } else if (view == vh.infoButton) {
            RecordingDetailsFragment details = new RecordingDetailsFragment();
            // The content is set before the push, so the details screen already has it when shown.
            details.content = contentData;
            ((FragmentNavigator) p.uiHost).pushUIFragment(details, true);
        } else if (view == vh.deleteButton) {
            p.recordingManager.recordContent(contentData, p.recordingActions);
        } else if (view == vh.stopButton) {
            p.recordingManager.handleRecordingToggle(contentData, p.recordingActions);
        } else if (view == vh.cancelButton) {
            p.recordingManager.recordWithPostRoll(contentData, p.recordingActions);
        } else if (view == vh.extendButton) {
            // As in the phone's recording actions, extend passes no listener.
            p.recordingManager.recordWithConfirmation(contentData, null);
        }
    }
}
