/*
 * Requests live fixes from the checker's provider and emits one through SingleLocationListener,
 * while a 25-second timer bounds the wait. Both the listener and the timer are stored on the
 * checker so that stopLocationUpdates can remove them.
 */
package com.symerex.client.connect.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.media3.exoplayer.MultiCallbackAdapter;

import com.symerex.client.connect.core.log.EventHub;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;

public final class LocationUpdateSubscriber implements Single.OnSubscribe {
    public LocationUpdateSubscriber(LocationChecker checker) {
        super();
        this.checker = checker;
    }

    public final LocationChecker checker;

    @Override
    public void call(Object object) {
        SingleSubscriber<Location> subscriber = (SingleSubscriber<Location>) object;

        if (checker.locationManager == null) {
            checker.locationManager = (LocationManager) checker.context.getSystemService(Context.LOCATION_SERVICE);
        }
        // Stored on the checker before it is registered, so stopLocationUpdates unregisters this
        // exact listener.
        SingleLocationListener listener = checker.locationListener = new SingleLocationListener(checker, subscriber);
        LocationManager locationManager = checker.locationManager;
        if (locationManager != null) {
            // Asks for updates at most every 1000 ms with no minimum distance, so any new fix is
            // delivered.
            locationManager.requestLocationUpdates(checker.provider, 1000L, 0f, listener);

            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Location Refresh Expiry Subscription set for 25 seconds!");
            // Any earlier timer is cancelled, so only one expiry is pending.
            if(checker.expirySubscription != null){
                checker.expirySubscription.unsubscribe();
            }
            // The doOnNext step sits before observeOn, so its action runs on the timer's
            // computation thread, not on the main thread.
            checker.expirySubscription = Observable.timer(25L, TimeUnit.SECONDS)
                    .doOnNext(new MultiCallbackAdapter(checker, 2))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            ;
        } else {
            EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "requestLocationUpdates. LM is null!");
            // Without a manager, a null fix is emitted, and it later becomes
            // NO_LOCATION_AVAILABLE.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onSuccess(null);
            }
        }
    }
}
