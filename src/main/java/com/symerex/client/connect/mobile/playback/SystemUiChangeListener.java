/*
 * When the system bars become visible again, and the fragment has a media URI, a playback
 * configuration and a mode other than IDLE, the fragment's progress-update runnable is rescheduled
 * to run 3 seconds later.
 */
package com.symerex.client.connect.mobile.playback;

import android.view.View;

public final class SystemUiChangeListener implements View.OnSystemUiVisibilityChangeListener {
    public final MobilePlaybackFragment fragment;

    public SystemUiChangeListener(MobilePlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSystemUiVisibilityChange(int systemUiVisibility) {
        if (systemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            if (fragment.mediaUri != null) {
                if (fragment.playbackConfiguration != null &&
                    fragment.playbackMode != MobilePlaybackFragment.PlaybackMode.IDLE) {

                    // Removing the runnable first keeps a single pending post, so repeated
                    // visibility changes push the 3000 ms delay back instead of queueing
                    // duplicates.
                    fragment.handler.removeCallbacks(fragment.progressUpdateRunnable);
                    fragment.handler.postDelayed(fragment.progressUpdateRunnable, 3000L);
                }
            }
        }
    }
}
