/*
 * Main-thread step of the vending prompt. If vending is already UPDATED, it emits true and
 * completes at once. Otherwise it shows the vending dialog and leaves the emitter open until
 * VendingUpdateReceiver or VendingCancelListener finishes it.
 */
package bratera;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.VendingState;

import io.reactivex.rxjava3.core.ObservableEmitter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class VendingUpdateRunnable implements Runnable {
    public final VendingUpdateObservable observable;
    /**
     * Shared with the receiver and the cancel listener, which reach it through this runnable.
     */
    public final ObservableEmitter observer;

    public VendingUpdateRunnable(VendingUpdateObservable vendingUpdateObservable, ObservableEmitter observer) {
        this.observable = vendingUpdateObservable;
        this.observer = observer;
    }

    @Override
    public final void run() {
        boolean z = VendingManager.getInstance().state.refreshState == VendingState.RefreshState.UPDATED;
        if (z) {
            this.observer.onNext(Boolean.valueOf(true));
            this.observer.onComplete();
            // Returning here keeps the dialog from showing when there is nothing to wait for.
            return;
        }
        final Dialog vendingUpdateDialog = new VendingUpdateCheck.VendingUpdateDialog(this.observable.check.activity);
        // The application context is used for every LocalBroadcastManager call, so registration
        // here and unregistration in the receiver or the cancel listener use the same manager
        // instance.
        Context applicationContext = this.observable.check.activity.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED");
        BroadcastReceiver vendingUpdateReceiver = new VendingUpdateReceiver(this, vendingUpdateDialog);
        // The receiver is registered before the dialog is shown. It is unregistered either by
        // itself on receipt or by the cancel listener.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(vendingUpdateReceiver, intentFilter);
        vendingUpdateDialog.setOnCancelListener(new VendingCancelListener(this, applicationContext, vendingUpdateReceiver));
        vendingUpdateDialog.show();
    }
}
