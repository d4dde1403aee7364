/*
 * Broadcast receiver that completes the vending wait when a subscription-changed broadcast
 * arrives. It dismisses the dialog if shown and emits true and completes unless the subscriber has
 * already disposed. It then unregisters itself, so later broadcasts are ignored.
 */
package bratera;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.log.EventHub;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class VendingUpdateReceiver extends BroadcastReceiver {
    public final Dialog dialog;
    public final VendingUpdateRunnable runnable;

    public VendingUpdateReceiver(VendingUpdateRunnable vendingUpdateRunnable, Dialog dialog) {
        this.runnable = vendingUpdateRunnable;
        this.dialog = dialog;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventHub.getInstance().info("VendingManager", "Vending has been updated, dismiss dialog.");
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Skips emitting to a subscriber that has already disposed.
        if (!this.runnable.observer.isDisposed()) {
            this.runnable.observer.onNext(Boolean.valueOf(true));
            this.runnable.observer.onComplete();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
