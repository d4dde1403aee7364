/*
 * Emits the location manager's cached fix for the checker's provider without requesting a fresh
 * one; checkUserLocation must already have set the manager and the provider.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Emits the last known location of the selected provider.
 */
public final class LastKnownLocationSubscriber implements Single.OnSubscribe {
    public LastKnownLocationSubscriber(LocationChecker checker) {
        super();
        this.checker = checker;
    }

    public final LocationChecker checker;

    @Override
    public void call(Object object) {
        SingleSubscriber<Location> subscriber = (SingleSubscriber<Location>) object;

        // The result is null when no fix is cached. The null is still emitted so that
        // LocationResultFunc can fall back.
        Location lastLocation = checker.locationManager.getLastKnownLocation(checker.provider);
        if (!subscriber.isUnsubscribed()) {
            subscriber.onSuccess(lastLocation);
        }
    }
}
