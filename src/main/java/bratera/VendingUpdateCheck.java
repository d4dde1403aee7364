/*
 * Playback check that gates playback on background vending. checkAllowed passes when background
 * vending is disabled or the vending refresh state is already UPDATED. prompt hands off to
 * VendingUpdateObservable, which posts VendingUpdateRunnable to the main thread. That runnable
 * either passes at once, or shows VendingUpdateDialog and waits for a subscription-changed
 * broadcast or a cancel.
 */
package bratera;

import android.app.Activity;
import android.os.Bundle;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.VendingState;

import app.ui.ScreenDialog;

import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;

import kotlin.reflect.KProperty;

import io.reactivex.rxjava3.core.Observable;

public final class VendingUpdateCheck implements PlaybackCheck {
    public final Activity activity;

    public static final class VendingUpdateDialog extends ScreenDialog {
        public VendingUpdateDialog(Activity activity) {
            super(activity, R.style.AppCompatOverlayDialog);
        }

        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(R.layout.vending_splash);
            // -1 is MATCH_PARENT, so the dialog window fills the screen in both width and height.
            getWindow().setLayout(-1, -1);
        }

        @Override
        public final void onStart() {
            super.onStart();
            EventHub.getInstance().info("VendingManager", "Displaying Vending Update Dialog.");
        }
    }

    public VendingUpdateCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getType() {
        // Type code 13 identifies this check among the PlaybackCheck implementations.
        return 13;
    }

    @Override
    public final Observable<Boolean> checkAllowed() {
        EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Vending update check");
        // Index 10 must be the delegated property backing enableBackgroundVending, or getValue
        // reads the wrong flag.
        // Passes when background vending is off, or when vending has already reached UPDATED.
        boolean z = !FeatureFlags.INSTANCE.getEnableBackgroundVending() || VendingManager.getInstance().state.refreshState == VendingState.RefreshState.UPDATED;
        return Observable.just(Boolean.valueOf(z));
    }

    @Override
    public final Observable<Boolean> prompt() {
        return new ObservableCreate<>(new VendingUpdateObservable(this));
    }

    @Override
    public final boolean isBlocking() {
        // Blocking in every case.
        return true;
    }
}
