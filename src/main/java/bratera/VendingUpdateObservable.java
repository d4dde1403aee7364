package bratera;

import android.os.Handler;
import android.os.Looper;

import li.o_2;
import li.p_2;

public final class VendingUpdateObservable implements p_2<Boolean> {
    public final VendingUpdateCheck check;

    public VendingUpdateObservable(VendingUpdateCheck vendingUpdateCheck) {
        this.check = vendingUpdateCheck;
    }

    @Override
    public final void d(o_2<Boolean> observer) {
        // Posted to the main looper because the runnable shows a dialog and touches UI.
        new Handler(Looper.getMainLooper()).post(new VendingUpdateRunnable(this, observer));
    }
}
