/*
 * Display operations a recording screen offers: hide, refresh, details, empty and loading states.
 */
package com.symerex.client.connect.core.recording;

import app.ui.ScreenFragment;

public interface RecordingView {
    void hide();

    void refresh();

    void showDetails(ScreenFragment result);

    void showEmpty();

    void showLoading();
}
