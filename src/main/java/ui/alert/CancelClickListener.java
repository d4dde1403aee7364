package ui.alert;

import android.app.AlertDialog;

import app.dialog.BaseAlertDialog;

public final class CancelClickListener implements BaseAlertDialog.ButtonClickListener {

    public final vk.a_2 callback;

    public CancelClickListener(final vk.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onButtonClick(final int whichButton) {
        // Only the negative button triggers the callback; a null callback makes every click a
        // no-op.
        if (whichButton == AlertDialog.BUTTON_NEGATIVE && this.callback != null) {
            this.callback.call();
        }
    }

}
