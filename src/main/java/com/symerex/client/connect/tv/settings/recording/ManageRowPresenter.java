package com.symerex.client.connect.tv.settings.recording;

import androidx.leanback.widget.l0_2;
import androidx.leanback.widget.p0_2;

import com.symerex.client.connect.core.AppManager;

/**
 * Applied as the header presenter of ContentDataRow rows in RecordingSettingsFragment.
 */
public final class ManageRowPresenter extends p0_2 {

    // Row headers become focusable when accessibility is enabled.
    @Override
    public final void b(l0_2.a_2 viewHolder, Object obj) {
        super.b(viewHolder, obj);
        // The accessibility flag is read on every bind, so headers bound before it changes keep
        // their old focusability.
        if (AppManager.mainController.getAccessibilityConfig().isEnabled()) {
            viewHolder.a.setFocusable(true);
        }
    }
}
