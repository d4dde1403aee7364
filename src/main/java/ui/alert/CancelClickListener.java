package ui.alert;

import android.app.AlertDialog;

import app.dialog.BaseAlertDialog;

public final class CancelClickListener implements BaseAlertDialog.ButtonClickListener {

    public final rx.functions.Action0 callback;

    public CancelClickListener(final rx.functions.Action0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onButtonClick(final int whichButton) {
        // Only the positive button (the error alert's "cancel") triggers the callback; a null
        // callback makes every click a no-op.
        if (whichButton == AlertDialog.BUTTON_POSITIVE && this.callback != null) {
            this.callback.call();
        }
    }

}
