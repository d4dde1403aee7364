/*
 * Playback check that passes when the login controller reports LoggedIn. checkAllowed reads the
 * status once and emits it. prompt builds an Observable from m0_2 with this check and 7. Whether
 * the check blocks depends on whether the app runs on TV.
 */
package bratera;

import androidx.media3.exoplayer.m0_2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;

import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;

import io.reactivex.rxjava3.core.Observable;

public final class LoginPlaybackCheck implements PlaybackCheck {
    public final LoginController loginController;

    public LoginPlaybackCheck(LoginController loginController) {
        this.loginController = loginController;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final Observable<Boolean> checkAllowed() {
        EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "Auth Check");
        // Any status other than LoggedIn gives false.
        boolean loggedIn = this.loginController.getLoginStatus() == LoginStatus.LoggedIn;
        return Observable.just(Boolean.valueOf(loggedIn));
    }

    @Override
    public final Observable<Boolean> prompt() {
        return new ObservableCreate(new m0_2(this, 7));
    }

    @Override
    public final boolean isBlocking() {
        // Blocking on non-TV devices only.
        return !AppManager.isTv();
    }
}
