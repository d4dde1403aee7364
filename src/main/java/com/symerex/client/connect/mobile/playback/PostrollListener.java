/*
 * Handles the two post-roll actions for a playback session: showing the series and playing the
 * next item. Showing the series leaves full screen first, may notify the series recording list,
 * and then posts the series action. Playing next runs MobileZaldaFen's full playback flow with
 * closeDetailsOnEnd set to false, and it leaves full screen only on a playback eligibility error.
 */
package com.symerex.client.connect.mobile.playback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.postroll.PostRollActions;
import playback3.PlaybackSessionModel;
import app.ui.dispatch.ActionRunnable;

public final class PostrollListener implements PostRollActions {
    public final MobilePlaybackFragment fragment;
    public final PlaybackSessionModel request;

    public PostrollListener(MobilePlaybackFragment fragment, PlaybackSessionModel request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public final void showSeries(ContentData contentData) {
        MobilePlaybackFragment fragment = this.fragment;
        PlaybackSessionModel request = this.request;
        fragment.exitFullScreen();

        // Only when the session's primary content has refType "recording" is a local, in-process
        // broadcast with this action sent before the series screen opens.
        if (request.primaryContent.refType.equals("recording")) {
            Intent intent = new Intent("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
        }
        // The action is posted to the main looper, so it runs after this method returns, even when
        // this method is called on the main thread.
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(contentData, 9));
    }

    @Override
    public final void onPlayNext(ContentData contentData) {
        MobilePlaybackFragment fragment = this.fragment;
        // The returned subscription is not kept. Null content reaches onError as an
        // IllegalArgumentException, which is not a PlaybackException, so full screen stays as it
        // is.
        MobileZaldaFen.resolvePlayback(fragment.getActivity(), contentData, new MobileZaldaFen.ZaldaFenListener() {
            @Override
            public final void onSuccess() {}

            @Override
            public final void onError(Throwable throwable) {
                // Only eligibility failures leave full screen; every other error leaves the player
                // unchanged.
                boolean isPlaybackEligibilityEx = throwable instanceof PlaybackException;

                // Close the postroll & quit full-screen
                if (isPlaybackEligibilityEx) {
                    fragment.exitFullScreen();
                }
            }
        }, false);
    }
}
