package ui.alert;

import android.app.AlertDialog;

import app.dialog.BaseAlertDialog;

/**
 * Routes the error alert's buttons to a RetryListener: the negative button ("try again") retries,
 * the positive button ("cancel") cancels. Kind 0 is the only one its callers use.
 */
public final class RetryClickListener implements BaseAlertDialog.ButtonClickListener {

    public final ErrorAlert.RetryListener listener;
    public final int kind;

    public RetryClickListener(final ErrorAlert.RetryListener listener, final int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onButtonClick(final int whichButton) {
        if (whichButton == AlertDialog.BUTTON_NEGATIVE) {
            listener.onRetry();
        } else if (whichButton == AlertDialog.BUTTON_POSITIVE) {
            listener.onCancel();
        }
    }
}
