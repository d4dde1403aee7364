package listeners;

import android.app.Activity;

import app.dialog.BaseAlertDialog;
import rx.Subscriber;

/**
 * Shows the alerts the app raises on the vid selection screen while it is in front; the screen
 * subscribes it to the AlertManager on resume and unsubscribes it on pause.
 */
public final class VidListUpdateListener extends Subscriber<BaseAlertDialog> {
    public final Activity activity;

    public VidListUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(BaseAlertDialog alert) {
        if (alert != null) {
            alert.show(activity);
        }
    }
}
