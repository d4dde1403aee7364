/*
 * Playback check that blocks playback on parental controls. When the active profile has controls
 * enabled, checkAllowed resolves the content, turning a channel into the program airing now, and
 * maps it to an allow flag. prompt resolves the content the same way, switches to the main thread
 * and hands the result to CallbackDispatcher2 together with this check. Both return observables
 * built from a single value.
 */
package app.parental3;

import android.app.Activity;

import app.callback.CallbackDispatcher2;
import app.connect.component.ConnectComponentImpl;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentMapper;
import com.symerex.client.connect.core.datasources.MappingFunction;
import com.symerex.client.connect.core.datasources.ResponseMapper;
import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleObserveOn;

import io.reactivex.rxjava3.core.Single;

import bratera.PlaybackCheck;

import app.login.LogErrorConstants;

public final class ParentalControlCheck implements PlaybackCheck {
    public final Activity activity;
    public final LogErrorConstants host;
    /**
     * Content passed in as blockingContent; checkAllowed and prompt each resolve it again on every
     * call.
     */
    public final ContentData content;

    public ParentalControlCheck(final LogErrorConstants host,
                                final Activity activity,
                                final ContentData blockingContent) {
        content = blockingContent;
        this.host = host;
        this.activity = activity;
    }

    @Override
    public int getType() {
        // Fixed type code reported to the caller through the PlaybackCheck contract.
        return 14;
    }

    @Override
    public io.reactivex.rxjava3.core.Observable<Boolean> checkAllowed() {
        EventHub.getInstance()
            .verbose("PLAYBACKSEQUENCE", "Parental Control Check");
        // if parental control is disabled, return immediately
        if (!((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isParentalControlsEnabled()) {
            return io.reactivex.rxjava3.core.Observable.just(Boolean.TRUE);
        }
        // otherwise resolve the content first
        final Single<ContentData> resolvedContent = ParentalControls.resolveContent(content);
        // MappingFunction(10) and then ContentMapper(13) turn the resolved content into the
        // Boolean that checkAllowed emits.
        final io.reactivex.rxjava3.internal.operators.single.SingleMap mappedContent =
            new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(resolvedContent, new MappingFunction(10));
        return new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(mappedContent, new ContentMapper(13))
            .toObservable();
    }

    @Override
    public io.reactivex.rxjava3.core.Observable<Boolean> prompt() {
        final int callbackCode = 11;
        final io.reactivex.rxjava3.core.Single resolvedOnMain =
            new io.reactivex.rxjava3.internal.operators.single.SingleMap<>(ParentalControls.resolveContent(content),
                new ResponseMapper(11)).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        return new SingleFlatMap<>(resolvedOnMain, (io.reactivex.rxjava3.functions.Function) new CallbackDispatcher2(this, callbackCode))
            .toObservable();
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
