/*
 * Forwards seek bar events to the listener stored on a RangedSeekBar, refreshing the bar's range
 * bounds first on each progress change.
 */
package app.ui;

import android.widget.SeekBar;

import com.symerex.client.connect.core.ui.RangedSeekBar;

public final class SeekBarListenerForwarder implements SeekBar.OnSeekBarChangeListener {
    public final RangedSeekBar seekBar;

    public SeekBarListenerForwarder(RangedSeekBar rangedSeekBar) {
        this.seekBar = rangedSeekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int flags = RangedSeekBar.ZERO;
        RangedSeekBar rangedSeekBar = this.seekBar;
        // Bounds are refreshed before forwarding, even with no listener, so the listener reads
        // current bounds.
        rangedSeekBar.updateRangeBounds();
        // A pending flag on the seek bar marks this change as coming from the user
        if (rangedSeekBar.accessibilityAdjusting) {
            // Resetting the flag means only the next change is reported as coming from the user.
            rangedSeekBar.accessibilityAdjusting = false;
            fromUser = true;
        }
        SeekBar.OnSeekBarChangeListener listener = rangedSeekBar.onSeekBarChangeListener;
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Tracking events pass through unchanged, and a null listener drops them.
        SeekBar.OnSeekBarChangeListener listener = this.seekBar.onSeekBarChangeListener;
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        SeekBar.OnSeekBarChangeListener listener = this.seekBar.onSeekBarChangeListener;
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
