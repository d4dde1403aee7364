package app.login;

import android.app.Activity;

import rx.r_2;

public interface LogErrorConstants {
    /**
     * Implementations serve as the static login provider handed to the parental control check.
     */
    r_2 login(Activity activity, String accountId);
}
