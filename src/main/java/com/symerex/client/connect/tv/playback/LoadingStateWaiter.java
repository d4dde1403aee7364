/*
 * Observable source that completes at once when there is no media controller, or when the
 * playback-state extras lack a true LOADING flag. Otherwise it registers a LoadingStateCallback,
 * which completes the same emitter later. No items are ever emitted, so subscribers only see
 * completion.
 */
package com.symerex.client.connect.tv.playback;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import app.captions.MediaSessionHolder;

/**
 * Waits for the playback controls to stop loading.
 */
public final class LoadingStateWaiter implements io.reactivex.rxjava3.core.ObservableOnSubscribe<Object> {
    @Override
    public void subscribe(io.reactivex.rxjava3.core.ObservableEmitter<Object> subscriber) {
        MediaControllerCompat controller = MediaSessionHolder.getInstance().getMediaController();
        if (controller == null) {
            subscriber.onComplete();
        } else {
            // getPlaybackState() must be non-null here; a missing extras bundle is treated the
            // same as not loading.
            Bundle extras = controller.getPlaybackState().getExtras();
            boolean loading = (extras != null) && extras.getBoolean("LOADING", false);
            if (!loading) {
                subscriber.onComplete();
            } else {
                // If currently loading, setup a callback to collect completion events.
                controller.registerCallback(new LoadingStateCallback(controller, subscriber), null);
            }
        }
    }
}
