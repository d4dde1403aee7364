/*
 * Binds row headers through the standard header presenter and, only when voice-over announcing is
 * enabled, makes each bound header view focusable; otherwise focusability is left as the
 * superclass set it.
 */
package com.symerex.client.connect.tv.settings.recording;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import com.symerex.client.connect.core.AppManager;

public final class ManageRowPresenter extends RowHeaderPresenter {

    // Row headers become focusable when accessibility is enabled.
    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object obj) {
        super.onBindViewHolder(viewHolder, obj);
        if (AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
            viewHolder.view.setFocusable(true);
        }
    }
}
