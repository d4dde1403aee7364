/*
 * Adapts an optional cancel listener to DialogInterface.OnCancelListener and passes the cancelled
 * dialog through unchanged.
 */
package app.ui;

import android.content.DialogInterface;

import com.symerex.client.connect.mobile.EulaCancelListener;

public final class CancelListenerWrapper implements DialogInterface.OnCancelListener {
    public final DialogInterface.OnCancelListener listener;

    public CancelListenerWrapper(EulaCancelListener eulaCancelListener) {
        this.listener = eulaCancelListener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.listener;
        // A null listener makes cancel a no-op, so callers need not check before passing one.
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }
}
