/*
 * Builds the chain of checks that must pass before playback and runs them one after another.
 * wrapTask turns each check's result into a Completable. CompletableConcatArray subscribes to the
 * next check only after the previous one completes, so the first error ends the chain and skips
 * the rest. The parental-control check is added only when the playback state shows controls;
 * otherwise an empty Completable fills its slot and completes at once.
 */
package app.login;

import android.app.Activity;

import androidx.media3.exoplayer.m0_2;

import app.connect.component.ConnectComponentImpl;

import app.deferred.ActionRunnable;
import app.deferred.SwitchingConsumer;

import app.parental3.ParentalControlCheck;

import app.player2.PlaybackTimingState;

import app.reactive.CompletableSource2;

import app.support.utils.AnonymousCredentials;

import com.symerex.client.connect.core.AppManager;

import io.reactivex.rxjava3.internal.operators.completable.CompletableConcatArray;

import bratera.AccountSuspendedCheck;
import bratera.DisasterRecoveryCheck;
import bratera.HomeNetworkCheck;
import bratera.LoginPlaybackCheck;
import bratera.PlaybackCheck;
import bratera.SubscriptionCheck;
import bratera.VendingUpdateCheck;

public final class LogConstants {
    /**
     * Read when buildTasks runs and handed to ParentalControlCheck, so it has to be set before
     * then; a later assignment does not reach a chain that is already built.
     */
    public static LogErrorConstants loginProvider;
    public boolean enabled;

    public final CompletableConcatArray buildTasks(Activity activity, PlaybackTimingState state, boolean fromSettings) {
        // Stored before the chain is built; every SwitchingConsumer created by wrapTask receives
        // this instance.
        this.enabled = fromSettings;
        return new CompletableConcatArray(new io.reactivex.rxjava3.core.CompletableSource[]{wrapTask(new LoginPlaybackCheck(AppManager.component.getLoginController())), wrapTask(new DisasterRecoveryCheck(state.contentData, AppManager.component.getDisasterRecoveryManager())), wrapTask(new HomeNetworkCheck(state.contentData)), wrapTask(new VendingUpdateCheck(activity)), wrapTask(new SubscriptionCheck(state.contentData, activity)), wrapTask(new AnonymousCredentials()), wrapTask(new AccountSuspendedCheck(AppManager.component.getProfileManager())), state.showControls ? wrapTask(new ParentalControlCheck(loginProvider, activity, state.contentData)) : io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE});
    }

    public final io.reactivex.rxjava3.internal.operators.completable.CompletablePeek wrapTask(final PlaybackCheck checker) {
        return (io.reactivex.rxjava3.internal.operators.completable.CompletablePeek) checker.checkAllowed()
                .flatMapCompletable((io.reactivex.rxjava3.functions.Function) new SwitchingConsumer(0, this, checker)).doOnComplete(new ActionRunnable(checker, 2)).doOnError(new m0_2(checker, 2));
    }
}
