package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreBaseActivity;
import com.symerex.client.connect.core.device.DeviceFunctions;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.rest.data.Profile;
import app.connect.component.ConnectComponentImpl;
import schedulers.AppSchedulers;

import rx.functions.Actions;
import rx.internal.operators.j1_2;

public final class EulaAcceptListener implements DialogInterface.OnClickListener {
    public final CoreBaseActivity activity;

    public EulaAcceptListener(CoreBaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ProfileManager profileManager = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager();
        Profile activeProfile = profileManager.getActiveProfile();
        // With an active profile, acceptance is saved on the profile; without one, it goes to
        // local preferences.
        if (activeProfile != null) {
            activeProfile.eula_accepted = "true";
            rx.r_2 updateObservable = androidx.appcompat.widget.j_2.A0(profileManager.updateProfile(activeProfile))
                    .h(AppSchedulers.uiScheduler())
                    .b(new androidx.media3.exoplayer.c0_2(0));
            DeviceFunctions resultMapper = new DeviceFunctions(2);
            j1_2 onSubscribe = new j1_2<>(updateObservable, resultMapper);
            // Both success and error are ignored, so the screen view below is logged whether or
            // not the update succeeds.
            new rx.r_2<>(onSubscribe).l(Actions.a, Actions.a());
        } else {
            AppPreferences.getInstance().setEulaAccepted();
        }
        this.activity.logScreenView();
    }
}
