/*
 * Marks the shared holder as not showing on every dismiss, then forwards to an optional listener.
 */
package app.ui;

import android.content.DialogInterface;

import com.symerex.client.connect.mobile.MessageDismissListener;

public final class DismissListenerWrapper implements DialogInterface.OnDismissListener {
    public final DialogInterface.OnDismissListener listener;
    public final DialogHolder owner;

    public DismissListenerWrapper(DialogHolder dialogHolder, MessageDismissListener messageDismissListener) {
        this.owner = dialogHolder;
        this.listener = messageDismissListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Cleared before forwarding, so the listener already sees false; it is cleared even when
        // no listener is set.
        this.owner.showing = false;
        DialogInterface.OnDismissListener onDismissListener = this.listener;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialogInterface);
        }
    }
}
