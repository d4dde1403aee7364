/*
 * When the dialog is dismissed, clears the shared start-over shown flag and then runs the stored
 * start-over action if one is set.
 */
package app.player2;

import android.content.DialogInterface;

import player.StartoverState;

public final class ClearCallbackOnDismiss implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialog) {
        StartoverState.shown = false;

        rx.functions.Action0 callback = StartoverState.action;
        if (callback != null) {
            callback.call();
        }
    }
}
