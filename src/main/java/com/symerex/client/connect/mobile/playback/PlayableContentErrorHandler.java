/*
 * Error hook in the startPlayback chain: it logs the failure to get playable content and shows the
 * playback error for the content originally requested. Being a doOnError action, it does not
 * consume the error, so ContentResolveSubscriber.onError still receives it afterwards.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;

import rx.functions.Action1;

public final class PlayableContentErrorHandler implements Action1<Throwable> {
    public final Activity activity;
    public final ContentData contentData;
    public final boolean closeDetails;

    public PlayableContentErrorHandler(Activity activity, ContentData contentData, boolean closeDetails) {
        this.activity = activity;
        this.contentData = contentData;
        this.closeDetails = closeDetails;
    }

    @Override
    public final void call(Throwable throwable) {
        EventHub.getInstance().error("p", "Failed to acquire playable content with error:" + throwable);
        MobileZaldaFen.showPlaybackError(activity, contentData, throwable, closeDetails);
    }
}
