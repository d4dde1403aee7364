package com.symerex.client.connect.core.location;

import android.location.Location;

import rx.Single;
import rxsubscriptions.ResultSubscriber;

/**
 * Completes without a location.
 */
public final class NullSuccessAction implements Single.OnSubscribe {


    public NullSuccessAction() {
        super();
    }

    @Override
    public void call(Object object) {
        ResultSubscriber<Location> subscriber = (ResultSubscriber<Location>) object;

        subscriber.onSuccess(null);
    }
}
