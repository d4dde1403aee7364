/*
 * Emits a null location immediately, which lets getLastLocation make downstream steps act as if no
 * fix were cached.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Completes without a location.
 */
public final class NullSuccessAction implements Single.OnSubscribe {


    public NullSuccessAction() {
        super();
    }

    @Override
    public void call(Object object) {
        SingleSubscriber<Location> subscriber = (SingleSubscriber<Location>) object;

        subscriber.onSuccess(null);
    }
}
