/*
 * Alert listener that does nothing on retry and, on cancel, refreshes the vending manager's
 * purchases, subscribing with a CompletionAction and an i0_2 handler.
 */
package app.captions;

import androidx.media3.exoplayer.i0_2;

import app.connect.actions.CompletionAction;

import com.symerex.client.vending.VendingManager;

import ui.alert.ErrorAlert;

@SuppressWarnings("all")
public final class VendingCancelListener implements ErrorAlert.RetryListener {
    @Override
    public void onRetry() {
    }

    @Override
    public void onCancel() {
        VendingManager.getInstance()
            .purchases
            .refresh()
            .subscribe(new CompletionAction(2),
                new i0_2(0));
    }
}
