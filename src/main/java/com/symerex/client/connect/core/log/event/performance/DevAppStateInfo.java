package com.symerex.client.connect.core.log.event.performance;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** How the app was launched and how the user came to be signed in, for developer events. */
public class DevAppStateInfo extends BaseLogInfo {
    @SerializedName("app_launch_type")
    private String appLaunchType = "";

    @SerializedName("previously_logged_in")
    private String previouslyLoggedIn = "";

    @SerializedName("login_type")
    private String loginType = "";

    public String getAppLaunchType() {
        return appLaunchType;
    }

    public void updateAppLaunchType(String appLaunchType) {
        this.appLaunchType = appLaunchType;
    }

    public void setPreviouslyLoggedIn(boolean previouslyLoggedIn) {
        this.previouslyLoggedIn = String.valueOf(previouslyLoggedIn);
    }

    /** The login source, lower case, with "_single_pass" when single-pass sign-in is on. */
    public void updateLoginType(AuthController.LoginSource loginSource, boolean singlePass) {
        String name = loginSource.name().toLowerCase(java.util.Locale.ROOT);
        loginType = singlePass ? name + "_single_pass" : name;
    }
}
