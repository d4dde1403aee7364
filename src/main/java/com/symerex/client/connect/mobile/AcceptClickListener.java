/*
 * Handles the EULA accept button. With an active profile, it marks the profile accepted and sends
 * it to the server, and on success AcceptCompleteAction stores the acceptance and closes the
 * activity. Without a profile, it stores the acceptance locally and closes at once.
 */
package com.symerex.client.connect.mobile;

import android.view.View;

import rx.functions.Action1;
import app.connect.component.ConnectComponentImpl;
import rx.android.schedulers.AndroidSchedulers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.Profile;

import rx.functions.Actions;
public final class AcceptClickListener implements View.OnClickListener {
    public final EulaActivity activity;

    public AcceptClickListener(final EulaActivity context) {
        this.activity = context;
    }

    @Override
    public final void onClick(View view) {
        // record the acceptance on the active profile, if there is one
        ProfileManager profileManager = ( (ConnectComponentImpl) AppManager.component ).getProfileManager();
        Profile profile = profileManager.getActiveProfile();
        if (profile != null) {
            // The flag is a string field, and it is set before the update call so that the profile
            // sent to the server carries it.
            profile.eula_accepted = "true";
            // update the profile on the server and finish once that completes
            rx.Single update = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(profileManager.updateProfile(profile))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new AcceptErrorHandler());
            AcceptCompleteAction completeAction = new AcceptCompleteAction(this);
            rx.Single onSubscribe = update.doOnSuccess(completeAction);
            // Both subscriber callbacks are empty, so a failed update is only logged by
            // AcceptErrorHandler and the activity stays open.
            onSubscribe.subscribe(Actions.empty(), Actions.empty());
        } else {
            AppPreferences.getInstance().setEulaAccepted();
            this.activity.finish();
        }
    }
}
