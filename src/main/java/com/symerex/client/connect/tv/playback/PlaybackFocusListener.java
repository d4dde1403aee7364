package com.symerex.client.connect.tv.playback;

import android.view.View;

import com.symerex.client.connect.core.AppManager;

/**
 * Listens for change in playback focus (change between seekbar and buttons).
 */
public final class PlaybackFocusListener implements View.OnFocusChangeListener {
    /** Nested reference to the overlay controller. */
    public final PlaybackFragment fragment;

    /** Listens to seek bar changes. */
    public final SeekBarChangeListener seekListener;

    /**
     * Constructs the focus listener and nests a second seek bar listener for progress control.
     *
     * @param fragment the overlay controller
     */
    public PlaybackFocusListener(PlaybackFragment fragment) {
        this.fragment = fragment;
        this.seekListener = new SeekBarChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        PlaybackFragment fr = fragment;
        if (hasFocus && view == fr.seekBar) {
            fr.titleView.setAlpha(0.4F);
            fr.buttonsView.setAlpha(1.0F);
            // When the settings are enabled the seek listener is attached only while the seek bar
            // has focus and detached otherwise.
            if (AppManager.mainController.getSettings().isEnabled()) {
                boolean userCanSkip = fr.canUserSetProgress();
                fr.seekBar.setUserCanSetProgress(userCanSkip);
                fr.seekBar.setOnSeekBarChangeListener(seekListener);
            }
        } else {
            fr.titleView.setAlpha(1.0F);
            fr.buttonsView.setAlpha(0.4F);
            if (AppManager.mainController.getSettings().isEnabled()) {
                fr.seekBar.setOnSeekBarChangeListener(null);
            }
        }
    }
}
