/*
 * Runs one of two profile cleanups on the given ProfileManager. Action 0 clears the loaded
 * profiles. Any other value resets the last-logged-in profile record.
 */
package com.symerex.client.connect.core.login;

import io.reactivex.rxjava3.functions.Action;

public final class ProfileTask implements Action {
    public final int action;
    public final ProfileManager profileManager;

    public ProfileTask(ProfileManager profileManager, int i) {
        this.action = i;
        this.profileManager = profileManager;
    }

    @Override
    public final void run() {
        int i = this.action;
        ProfileManager profileManager = this.profileManager;
        switch (i) {
            case 0:
                profileManager.clearLoadedProfiles();
                return;
            default:
                // The stored last profile is cleared and then written again.
                profileManager.clearLastLoggedInProfile();
                // This is a static call with no arguments, so the value written again comes from
                // ProfileManager itself, not from this instance.
                ProfileManager.setLastLoggedInProfile();
                return;
        }
    }
}
