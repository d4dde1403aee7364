/*
 * Receives the content resolved for playback and turns it into navigation. On success it records
 * the resolved id in MobileZaldaFen's shared static state and clears any pending profile-selection
 * wait. It then either sends the user through profile selection first or passes the details deep
 * link with a play intent straight to j_2.openDeepLink. On failure it picks an alert by exception
 * type, logs the error and forwards it to the optional listener. MobileZaldaFen.subscription is
 * shared with PlaybackFollowUpAction and ProfileSelectionHandler, which clear it the same way once
 * profile selection reports back.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;
import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.MediaAlertHelper;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import app.connect.component.ConnectComponentImpl;
import app.deeplink.DeepLinkUrls;
import app.details.DetailsActivity;
import rx.SingleSubscriber;

public final class ContentResolveSubscriber extends SingleSubscriber<ContentData> {
    public final int seekPosition;
    public final Activity activity;
    public final boolean closeDetails;
    public final MobileZaldaFen.ZaldaFenListener callback;
    public final ContentData contentData;

    public ContentResolveSubscriber(int seekPosition, Activity activity,
                                    ContentData contentData, MobileZaldaFen.ZaldaFenListener callback, boolean closeDetails) {
        this.activity = activity;
        this.seekPosition = seekPosition;
        this.closeDetails = closeDetails;
        this.callback = callback;
        this.contentData = contentData;
    }

    @Override
    public final void onSuccess(ContentData result) {
        // The program id wins over the VOD id; when neither is set, currentContentId keeps the
        // value from the previous request.
        if (result.programData != null) {
            MobileZaldaFen.currentContentId = result.programData.id;
        } else if (result.vodData != null) {
            MobileZaldaFen.currentContentId = result.vodData.id;
        }

        Activity activity = this.activity;

        // A profile-selection wait left from an earlier request is cancelled, so only one
        // follow-up can fire and the new one below can be stored in the same static slot.
        if (MobileZaldaFen.subscription != null) {
            MobileZaldaFen.subscription.unsubscribe();
            MobileZaldaFen.subscription = null;
        }

        if (activity instanceof DetailsActivity) {
            ((DetailsActivity) activity).configState.setContent(result);
        }

        // Extras for the details screen: start playing at once, whether to close details when
        // playback ends, and the position to resume from.
        Intent playIntent = new Intent()
                .putExtra("should_start_playback", true)
                .putExtra("close_details_on_playback_ended", closeDetails)
                .putExtra("media_last_seek_position", seekPosition);

        // The same array is handed to the follow-up action, so the later details link uses
        // identical flags.
        int[] flags = {Intent.FLAG_ACTIVITY_SINGLE_TOP};

        ProfileManager profileMgr = AppManager.component.getProfileManager();
        // The follow-up is registered before the selection screen opens; branch 0 of
        // PlaybackFollowUpAction later opens details with playIntent, but only if a profile was
        // selected.
        if (profileMgr.isProfileSelectionNeeded()) {
            // Control will be back after profile selection is done!
            MobileZaldaFen.subscription = profileMgr.getProfileSelectionStatusObservable()
                .subscribe(new PlaybackFollowUpAction(activity, result, flags,
                        playIntent, 0));

            androidx.appcompat.widget.j_2.openDeepLink(activity, DeepLinkUrls.profileSelectionPath(), flags, 0, null);
        } else {
            androidx.appcompat.widget.j_2.openDeepLink(activity, DeepLinkUrls.detailsPath(result, null, true), flags, 0, playIntent);
        }

        // The listener is told of success as soon as navigation starts, even when playback still
        // waits on profile selection.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public final void onError(Throwable ex) {
        // A PlaybackException refreshes the location provider and shows the media alert. A
        // PlaybackResolverException gets no alert here, and any other error goes to
        // showPlaybackError.
        if (ex instanceof PlaybackException) {
            AppManager.component.getLocationProvider();
            AppManager.component.getLocationProvider().refresh();

            MediaAlertHelper.showMediaAlert(activity, ex);

        } else if (!(ex instanceof PlaybackResolverException)) {
            MobileZaldaFen.showPlaybackError(activity, contentData, ex, closeDetails);
        }

        // Every error type is logged and then forwarded to the listener.
        EventHub.getInstance().error("p", "Error playing content. Message: " + ex.getCause());

        if (callback != null) {
            callback.onError(ex);
        }
    }
}
