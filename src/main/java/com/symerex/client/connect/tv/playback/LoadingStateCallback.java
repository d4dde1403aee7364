/*
 * Media-controller callback that completes an RxJava 3 emitter once the playback state reaches one
 * of three state codes. When that happens it first unregisters itself from the controller it was
 * given.
 */
package com.symerex.client.connect.tv.playback;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Monitors the controller state and completes once loading has finished.
 */
public final class LoadingStateCallback extends MediaControllerCompat.Callback {
    public final MediaControllerCompat controller;

    @SuppressWarnings("rawtypes")
    public final io.reactivex.rxjava3.core.ObservableEmitter subscriber;

    @SuppressWarnings("rawtypes")
    public LoadingStateCallback(MediaControllerCompat controller, io.reactivex.rxjava3.core.ObservableEmitter subscriber) {
        this.controller = controller;
        this.subscriber = subscriber;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        int playback = state.getState();
        // Codes 7, 3 and 1 are PlaybackStateCompat's STATE_ERROR, STATE_PLAYING and STATE_STOPPED.
        // Any of them ends the wait, so an error also completes the emitter.
        boolean playable = (playback == 7) || (playback == 3) || (playback == 1);
        if (playable) {
            // Unregistering before onComplete means later state changes no longer reach an emitter
            // that has already completed.
            controller.unregisterCallback(this);
            subscriber.onComplete();
        }
    }
}
