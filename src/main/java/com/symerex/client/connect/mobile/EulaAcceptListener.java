/*
 * Records EULA acceptance when the accept button is clicked. With an active profile, eula_accepted
 * is set to "true" and the profile update is subscribed to on the main thread with empty
 * callbacks, so success and failure are handled only by the doOnSuccess and doOnError hooks.
 * Without a profile, acceptance is stored in preferences instead. In both cases a screen view is
 * then logged.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreBaseActivity;
import com.symerex.client.connect.core.device.DeviceFunctions;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.Profile;
import app.connect.component.ConnectComponentImpl;
import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Actions;
public final class EulaAcceptListener implements DialogInterface.OnClickListener {
    public final CoreBaseActivity activity;

    public EulaAcceptListener(CoreBaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProfileManager profileManager = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager();
        Profile activeProfile = profileManager.getActiveProfile();
        if (activeProfile != null) {
            activeProfile.eula_accepted = "true";
            // The RxJava 3 result of updateProfile is converted to an RxJava 1 Single so the rx v1
            // operators and Actions helpers can be used.
            rx.Single updateObservable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(profileManager.updateProfile(activeProfile))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError((rx.functions.Action1) new androidx.media3.exoplayer.c0_2(0));
            DeviceFunctions resultMapper = new DeviceFunctions(2);
            rx.Single onSubscribe = updateObservable.doOnSuccess(resultMapper);
            // Passing an empty error action keeps RxJava 1 from raising
            // OnErrorNotImplementedException when the update fails.
            onSubscribe.subscribe(Actions.empty(), Actions.empty());
        } else {
            AppPreferences.getInstance().setEulaAccepted();
        }
        this.activity.logScreenView();
    }
}
