package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginListener;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.rest.data.Profile;

import java.util.Collections;

/**
 * Loads and reloads EPG data on login state transitions
 */
public final class EpgLoginListener implements LoginListener {

    private static final String L = "f0";

    public final EpgRepository owner;

    public final LoginController loginController;

    public Profile lastProfile;

    public LoginStatus lastStatus;

    public EpgLoginListener(EpgRepository epg, LoginController controller) {
        this.owner = epg;
        this.loginController = controller;
    }

    @Override
    public final void onLoggedIn() {

        // This may be the first time the user has logged into an account.
        if (lastProfile == null) {
            EventHub.getInstance().debug(L, "user first time logged in");
        }
        else {
            Profile profile = owner.profileManager.getAdminProfile();
            // A missing admin profile counts as a different account and forces a full reload.
            boolean same = profile != null
                && lastProfile != null
                && lastProfile.account_id.equals(profile.account_id);

            // If logging in to a different account than last time, or after a logout
            // cleared the EPG DB, reload everything
            if (!same || lastStatus == LoginStatus.LoggedOut) {
                EventHub.getInstance().debug(L, "user changed login account");
                // Channels are cleared before loading starts so the previous account's channels
                // are not shown.
                owner.setChannels(Collections.emptyList());
                owner.startLoading().subscribe();
            }
        }

        // Recorded on every login so the next login compares against this account.
        lastProfile = owner.profileManager.getAdminProfile();
        lastStatus = loginController.getLoginStatus();
    }


    @Override
    public final void onLoggedOut() {

        // Only clear the DB if transitioning from logged in to logged out.
        if (lastStatus == LoginStatus.LoggedIn
            && loginController.getLoginStatus() == LoginStatus.LoggedOut) {
            EventHub.getInstance().debug(L, "user logged out: reset EPG DB");
            // Loading pauses before the database is cleared.
            owner.pauseLoading();
            owner.database.reset();
        }

        // Updated on every call so the next transition compares against the current status.
        lastStatus = loginController.getLoginStatus();
    }

}
