/*
 * Routes clicks from a custom dialog layout to a DialogInterface listener. The accept button
 * becomes the positive callback, and the dialog held in the shared DialogHolder is then dismissed,
 * so that holder's dialog must be set before any click arrives.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.mobile.EulaAcceptListener;

public final class ButtonClickListener implements View.OnClickListener {
    public final int negativeButtonId;
    public final DialogInterface.OnClickListener listener;
    public final DialogHolder dialogHolder;
    public final int positiveButtonId;

    public ButtonClickListener(DialogHolder dialogHolder, EulaAcceptListener eulaAcceptListener) {
        this.dialogHolder = dialogHolder;
        this.listener = eulaAcceptListener;
        this.positiveButtonId = R.id.acceptBtn;
        // -1 equals View.NO_ID, so a clicked view that has no id is reported as the negative
        // button.
        this.negativeButtonId = -1;
    }

    @Override
    public final void onClick(View view) {
        DialogInterface.OnClickListener onClickListener = this.listener;
        if (onClickListener != null) {
            if (view.getId() == this.positiveButtonId) {
                // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, the codes a
                // standard dialog listener expects.
                onClickListener.onClick(this.dialogHolder.dialog, -1);
            } else if (view.getId() == this.negativeButtonId) {
                onClickListener.onClick(this.dialogHolder.dialog, -2);
            }
            // Any click dismisses the dialog once a listener is set
            this.dialogHolder.dialog.dismiss();
        }
    }
}
