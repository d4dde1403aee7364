package app.player2;

import android.content.DialogInterface;

/**
 * Marks the playback alert as no longer showing and then runs the stored callback, if there is
 * one.
 */
public final class ClearCallbackOnDismiss implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The flag is cleared before the callback runs, so the callback can show a new alert.
        PlaybackAlertState.showing = false;

        rx.functions.Action0 callback = PlaybackAlertState.callback;
        if (callback != null) {
            callback.call();
        }
    }
}
