/*
 * Closes the dialog of the warden's owner, but only when the holder exists and reports showing,
 * and its dialog is non-null and still on screen; in any other case it does nothing.
 */
package com.symerex.client.connect.mobile;

import android.app.Dialog;

import app.ui.DialogHolder;
import app.state.StateAction;

public final class DismissPendingDialogTask extends StateAction {
    public final MessageWarden warden;

    public DismissPendingDialogTask(MessageWarden warden) {
        this.warden = warden;
    }

    @Override
    public final void run() {
        DialogHolder holder = warden.owner;
        if (holder != null && holder.showing) {
            Dialog dialog = holder.dialog;
            if (dialog != null && dialog.isShowing()) {
                holder.dialog.dismiss();
            }
        }
    }
}
