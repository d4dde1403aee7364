/*
 * Handles the standby timeout once it fires. With an active app session it hides the standby
 * header and has the playback presenter release its media controller. Otherwise it broadcasts a
 * local close-app intent. It unsubscribes itself after either success or error.
 */
package com.symerex.client.connect.tv.playback;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import platform.AppConfig;
import rx.SingleSubscriber;

/**
 * Subscriber for the wait before hiding standby UI.
 */
public final class StandbyTimeoutSubscriber extends SingleSubscriber<Long> {
    public final StandbyFragment screen;

    public StandbyTimeoutSubscriber(StandbyFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onSuccess(Long value) {
        // AppConfig.appSession.active chooses between staying open with the header hidden and
        // asking the app to close.
        if (AppConfig.appSession.active) {
            ContentInfoHolder holder = screen.standbyView;
            if (holder != null) {
                holder.headerLayout.setVisibility(View.INVISIBLE);
            }

            ((BackgroundPlaybackFragment) screen.playbackPresenter).releaseMediaController();
        } else {
            // Ask the app to close.
            FragmentActivity activity = screen.getActivity();
            // getActivity() returns null once the fragment is detached, and in that case no close
            // request is sent.
            if (activity != null) {
                Intent intent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        }

        // Unsubscribing after handling the single value releases this subscriber's subscription.
        unsubscribe();
    }

    @Override
    public void onError(Throwable error) {
        unsubscribe();
    }
}
