/*
 * Kotlin function callback that forwards each login status it receives to an Rx emitter, as true
 * for LoggedIn and false for anything else. It never completes the stream itself.
 */
package bratera;

import com.symerex.client.connect.core.login.LoginStatus;

import io.reactivex.rxjava3.core.ObservableEmitter;

import kotlin.Unit;

public final class LoginStatusListener implements kotlin.jvm.functions.Function1 {
    public final ObservableEmitter observer;

    public LoginStatusListener(ObservableEmitter observer) {
        this.observer = observer;
    }

    @Override
    public final Object invoke(java.lang.Object obj) {
        this.observer.onNext(Boolean.valueOf((LoginStatus) obj == LoginStatus.LoggedIn));
        // Function1 requires a return value, so the method returns Unit.
        return Unit.INSTANCE;
    }
}
