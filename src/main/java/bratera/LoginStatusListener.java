package bratera;

import com.symerex.client.connect.core.login.LoginStatus;

import li.o_2;

import kotlin.Unit;

public final class LoginStatusListener implements dj.l_2 {
    public final o_2 observer;

    public LoginStatusListener(o_2 observer) {
        this.observer = observer;
    }

    @Override
    public final Object invoke(java.lang.Object obj) {
        // Emits true only for LoggedIn; any other status emits false, and nothing completes the
        // observer here.
        this.observer.onNext(Boolean.valueOf((LoginStatus) obj == LoginStatus.LoggedIn));
        return Unit.INSTANCE;
    }
}
