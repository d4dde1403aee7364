package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.util.ClientUtils;

/**
 * Dialog shown with the full-screen style.
 */
public class FullScreenDialog extends ScreenDialog {

    public FullScreenDialog(Context context) {
        super(context, R.style.FullScreenDialog);
    }

    public String getLabel() {
        throw null;
    }

    /**
     * Finds the owning activity, directly or through one ContextWrapper level, and skips
     * dismissing only when that activity is destroyed.
     */
    @Override
    public void dismiss() {
        int i = ClientUtils.ZERO;
        Activity ownerActivity = getOwnerActivity();
        if (ownerActivity == null) {
            if (getContext() instanceof Activity) {
                ownerActivity = (Activity) getContext();
            } else if (getContext() instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) getContext();
                if (contextWrapper.getBaseContext() instanceof Activity) {
                    ownerActivity = (Activity) contextWrapper.getBaseContext();
                } else {
                    ownerActivity = null;
                }
            } else {
                ownerActivity = null;
            }
        }
        if (ownerActivity != null) {
            // Dismisses unless the activity is destroyed, so a finishing activity not yet destroyed still
            // dismisses.
            if (!ownerActivity.isDestroyed()) {
                super.dismiss();
            }
        } else {
            // With no activity found, dismissal always goes ahead.
            super.dismiss();
        }
        getContext();
    }
}
