/*
 * Supplies a result for the profile named by name, picked by kind. Kind 0 returns the string body
 * of that profile setting. Any other kind returns the result of removing that profile with a
 * check. The constructor takes kind last, after manager and name.
 */
package com.symerex.client.connect.core.login;

import io.reactivex.rxjava3.functions.Supplier;

public final class ProfileSupplier implements Supplier {
    public final int kind;
    public final ProfileManager profileManager;
    public final String name;

    public ProfileSupplier(ProfileManager profileManager, String name, int kind) {
        this.kind = kind;
        this.profileManager = profileManager;
        this.name = name;
    }

    @Override
    public final Object get() {
        // The fields are copied to locals first. The switch then works only with these values.
        int kind = this.kind;
        String name = this.name;
        ProfileManager profileManager = this.profileManager;
        switch (kind) {
            case 0:
                return profileManager.getStringProfileSettingBody(name);
            default:
                return profileManager.removeProfileWithCheck(name);
        }
    }
}
