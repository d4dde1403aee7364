/*
 * Subscription body for VendingUpdateCheck.prompt. It posts a VendingUpdateRunnable to the main
 * looper, because that runnable creates and shows a dialog. The emitter is handed over so the
 * runnable and its listeners can finish the stream.
 */
package bratera;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class VendingUpdateObservable implements ObservableOnSubscribe<Boolean> {
    public final VendingUpdateCheck check;

    public VendingUpdateObservable(VendingUpdateCheck vendingUpdateCheck) {
        this.check = vendingUpdateCheck;
    }

    @Override
    public final void subscribe(ObservableEmitter<Boolean> observer) {
        new Handler(Looper.getMainLooper()).post(new VendingUpdateRunnable(this, observer));
    }
}
