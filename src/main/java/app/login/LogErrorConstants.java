/*
 * One operation: log in an account id from an activity, returning an RxJava 1 Single.
 */
package app.login;

import android.app.Activity;

import rx.Single;

public interface LogErrorConstants {
    Single login(Activity activity, String accountId);
}
