/*
 * Subscription body that turns the asynchronous location-checker callback into a one-shot Boolean
 * stream for LocationPlaybackCheck. The showErrorDialogs flag picks one of two modes. In silent
 * mode a failure becomes a normal false value. In prompt mode a failure becomes a
 * PlaybackException and the checker's fallback is allowed.
 */
package bratera;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import app.connect.component.ConnectComponentImpl;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class LocationCheckObservable implements ObservableOnSubscribe<Boolean> {
    public final LocationPlaybackCheck check;
    /**
     * LocationPlaybackCheck passes false from checkAllowed and true from prompt.
     */
    public final boolean showErrorDialogs;

    public LocationCheckObservable(LocationPlaybackCheck locationPlaybackCheck, boolean showErrorDialogs) {
        this.check = locationPlaybackCheck;
        this.showErrorDialogs = showErrorDialogs;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Boolean> observer) {
        ((ConnectComponentImpl) AppManager.appDependencies).getLocationChecker().checkUserLocation(this.check.activity, new LocationChecker.LocationCallback() {

            @Override
            public final void onFailure(boolean isFinalFailure) {
                EventHub.getInstance().warn("e", "Location check failed while trying to play content");
                // Silent mode reports failure as false and completes, so the stream ends normally;
                // the isFinalFailure argument is not consulted.
                if (!showErrorDialogs) {
                    observer.onNext(Boolean.FALSE);
                    observer.onComplete();
                } else {
                    // Prompt mode ends the stream with an error built with 3, the same number
                    // LocationPlaybackCheck.getType returns.
                    observer.onError(new PlaybackException(3));
                }
            }

            @Override
            public final boolean isFallbackAllowed() {
                // The checker may use its fallback only in prompt mode.
                return showErrorDialogs;
            }

            @Override
            public final void onSuccess() {
                observer.onNext(Boolean.TRUE);
                observer.onComplete();
            }
        }, LocationChecker.LOCATION_MODE.STATUS_UPDATE);
    }
}
