/*
 * Cancel handler for the vending update dialog that ends the wait started by
 * VendingUpdateRunnable. On cancel it unregisters the broadcast receiver, so a later update no
 * longer reaches this flow. It then fails the runnable's emitter.
 */
package bratera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;

import com.symerex.client.connect.core.log.EventHub;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class VendingCancelListener implements DialogInterface.OnCancelListener {
    public final Context context;
    public final BroadcastReceiver receiver;
    public final VendingUpdateRunnable runnable;

    public VendingCancelListener(VendingUpdateRunnable vendingUpdateRunnable, Context context, BroadcastReceiver broadcastReceiver) {
        this.runnable = vendingUpdateRunnable;
        this.context = context;
        this.receiver = broadcastReceiver;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        EventHub.getInstance().debug("VendingManager", "Vending update dialog cancelled");
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        // Cancellation ends the stream with an error rather than a false value.
        this.runnable.observer.onError(new Throwable("Vending update dialog canceled"));
    }
}
