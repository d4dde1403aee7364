/*
 * Seek-bar listener installed while the bar has focus. On each user-driven progress change it
 * refreshes the fragment's seek display. It then moves the TalsaRa preview to the new position,
 * but only when a player exists, the playback state is seekable, and the position does not exceed
 * the bar's maximum.
 */
package com.symerex.client.connect.tv.playback;

import android.widget.SeekBar;

import talsara.TalsaRaController;

/**
 * Responds to changes in the playback seek controls.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final PlaybackFocusListener focusListener;

    public SeekBarChangeListener(PlaybackFocusListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int position, boolean isUserInput) {
        // Programmatic progress updates are ignored, so moving the bar from code never refreshes
        // the display or the preview.
        if (isUserInput) {
            // The seek display is refreshed before the player checks, so it updates even when no
            // player is attached or the stream is not seekable.
            focusListener.fragment.updateSeekDisplay();
            PlaybackFragment fragment = focusListener.fragment;
            if (fragment.player != null) {
                if (fragment.playbackState.isSeekable()) {
                    if (position <= fragment.seekBar.getMax()) {
                        TalsaRaController talsaRaCtrl = fragment.talsaRaController;
                        if (talsaRaCtrl != null) {
                            talsaRaCtrl.updatePreview(position);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Intentionally empty
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Intentionally empty
    }
}
