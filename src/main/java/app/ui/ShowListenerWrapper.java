/*
 * Marks the shared holder as showing on every show, then forwards to an optional listener.
 */
package app.ui;

import android.content.DialogInterface;

import com.symerex.client.connect.mobile.EulaShowListener;

public final class ShowListenerWrapper implements DialogInterface.OnShowListener {
    public final DialogInterface.OnShowListener listener;
    public final DialogHolder owner;

    public ShowListenerWrapper(DialogHolder dialogHolder, EulaShowListener eulaShowListener) {
        this.owner = dialogHolder;
        this.listener = eulaShowListener;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Set before forwarding, so the listener already sees true; it is set even without a
        // listener.
        this.owner.showing = true;
        DialogInterface.OnShowListener onShowListener = this.listener;
        if (onShowListener != null) {
            onShowListener.onShow(dialogInterface);
        }
    }
}
