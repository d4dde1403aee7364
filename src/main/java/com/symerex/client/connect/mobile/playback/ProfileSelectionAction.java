/*
 * Deferred step before playback. When the profile manager says a profile must be chosen, it opens
 * the profile selection deep link and subscribes a ProfileSelectionHandler, carrying the playback
 * arguments, to the selection status. Otherwise it starts playback at once through MobileZaldaFen.
 */
package com.symerex.client.connect.mobile.playback;

import android.app.Activity;

import app.connect.component.ConnectComponentImpl;
import app.deeplink.DeepLinkUrls;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import rx.functions.Action0;

public final class ProfileSelectionAction implements Action0 {
    public final Activity activity;

    public final ContentData data;

    public final int startPosition;
    public final MobileZaldaFen.ZaldaFenListener callback;

    public final boolean resumeAfterSelection;

    public ProfileSelectionAction(Activity activity, ContentData data, MobileZaldaFen.ZaldaFenListener callback,  boolean isResume) {
        this.activity = activity;
        this.data = data;
        // The constructor takes no position, so playback here always starts from 0.
        this.startPosition = 0;
        this.callback = callback;
        // isResume is passed on unchanged to both the selection handler and startPlayback.
        this.resumeAfterSelection = isResume;
    }

    @Override
    public final void call() {
        boolean shouldSelectProfile;
        ProfileManager profileManager = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager();

        shouldSelectProfile = profileManager.isProfileSelectionNeeded();

        // Playback is not started on this branch; the subscribed handler receives the same
        // arguments once the selection status emits.
        if (shouldSelectProfile) {
            String uri = DeepLinkUrls.profileSelectionPath();
            androidx.appcompat.widget.j_2.openDeepLink(activity, uri);
            // The subscription is kept in a static field on MobileZaldaFen, so a second call
            // replaces the first reference.
            MobileZaldaFen.subscription = profileManager.getProfileSelectionStatusObservable()
                    .subscribe(new ProfileSelectionHandler(startPosition, activity, data, callback, resumeAfterSelection));
        }
        else {
            MobileZaldaFen.startPlayback(startPosition, activity, data, callback, resumeAfterSelection);
        }
    }
}
