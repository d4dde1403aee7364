/*
 * Handles the profile-selection result. It clears the shared MobileZaldaFen.subscription so the
 * wait is handled once. Only when a profile was selected does it restart content resolution
 * through startPlayback, passing the stored seek position, listener and close flag. A false result
 * ends the flow without calling the listener.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;

import rx.functions.Action1;

public final class ProfileSelectionHandler implements Action1<Boolean> {
    public final Activity activity;
    public final ContentData contentData;
    public final int seekPosition;
    public final MobileZaldaFen.ZaldaFenListener callback;
    public final boolean closeDetailsOnEnd;

    public ProfileSelectionHandler(int seekPosition, Activity activity,
                                   ContentData contentData, MobileZaldaFen.ZaldaFenListener callback, boolean closeDetailsOnEnd) {
        this.activity = activity;
        this.contentData = contentData;
        this.seekPosition = seekPosition;
        this.callback = callback;
        this.closeDetailsOnEnd = closeDetailsOnEnd;
    }

    @Override
    public final void call(Boolean profileSelected) {
        if (MobileZaldaFen.subscription != null) {
            MobileZaldaFen.subscription.unsubscribe();
            MobileZaldaFen.subscription = null;
        }

        if (profileSelected) {
            // Resolution starts again from scratch, so the content is checked for playability
            // again.
            EventHub.getInstance().debug("p", "Profile selected successfully, now resolve content and start playback");
            MobileZaldaFen.startPlayback(seekPosition, activity, contentData, callback, closeDetailsOnEnd);
        }
    }
}
