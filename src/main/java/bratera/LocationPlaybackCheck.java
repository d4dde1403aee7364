/*
 * Location playback check that runs the location checker through LocationCheckObservable.
 * checkAllowed runs it silently, and only when the location-check feature flag is on. prompt
 * always runs it with error reporting.
 */
package bratera;

import android.app.Activity;

import com.symerex.client.connect.core.featureflags.FeatureFlags;

import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;

import io.reactivex.rxjava3.core.Observable;

public final class LocationPlaybackCheck implements PlaybackCheck {
    public static final int DEFAULT_FLAG = 0;
    public final Activity activity;

    public LocationPlaybackCheck(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getType() {
        return 3;
    }

    @Override
    public final Observable<Boolean> checkAllowed() {
        if (FeatureFlags.INSTANCE.getEnableLocationCheck()) {
            return new ObservableCreate<>(new LocationCheckObservable(this, false));
        }
        // With the flag off, location is not checked and the check passes at once.
        return Observable.just(Boolean.valueOf(true));
    }

    @Override
    public final Observable<Boolean> prompt() {
        return new ObservableCreate<>(new LocationCheckObservable(this, true));
    }

    @Override
    public final boolean isBlocking() {
        return true;
    }
}
