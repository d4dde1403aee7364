/*
 * Turns a PIN check outcome into a Boolean for an Rx SingleEmitter. Success emits true and
 * dismissal emits false, so the waiting Single completes with a value from either callback.
 */
package com.symerex.client.connect.mobile.playback;

import app.parental3.ParentalControls;
import rx.SingleEmitter;

public final class PlaybackCheckCallback implements ParentalControls.PinCheckCallback {

    public final SingleEmitter<? super Boolean> subscriber;

    
    public PlaybackCheckCallback(SingleEmitter<? super Boolean> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public final void onSuccess() {
        subscriber.onSuccess(Boolean.TRUE);
    }

    
    @Override
    public final void onDismiss() {
        subscriber.onSuccess(Boolean.FALSE);
    }

}
