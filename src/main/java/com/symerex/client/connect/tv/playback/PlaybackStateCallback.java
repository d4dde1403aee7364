package com.symerex.client.connect.tv.playback;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Monitors the controller state and completes once loading has finished.
 */
public final class PlaybackStateCallback extends MediaControllerCompat.Callback {
    public final MediaControllerCompat controller;

    @SuppressWarnings("rawtypes")
    public final io.reactivex.rxjava3.core.ObservableEmitter subscriber;

    @SuppressWarnings("rawtypes")
    public PlaybackStateCallback(MediaControllerCompat controller, io.reactivex.rxjava3.core.ObservableEmitter subscriber) {
        this.controller = controller;
        this.subscriber = subscriber;
    }

    @Override
    public void b(PlaybackStateCompat state) {
        int playback = state.b;
        boolean playable = (playback == 7) || (playback == 3) || (playback == 1);
        if (playable) {
            controller.e(this);
            subscriber.onComplete();
        }
    }
}
