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

import li.t_2;

import bratera.PlaybackCheck;

import app.login.LogErrorConstants;

public final class ParentalControlCheck implements PlaybackCheck {
    public final Activity activity;
    public final LogErrorConstants host;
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
        // Type code 14 identifies this check among playback checks.
        return 14;
    }

    @Override
    public li.n_2<Boolean> checkAllowed() {
        EventHub.getInstance()
            .verbose("PLAYBACKSEQUENCE", "Parental Control Check");
        // if parental control is disabled, return immediately
        if (!((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isParentalControlsEnabled()) {
            return li.n_2.r(Boolean.TRUE);
        }
        // otherwise resolve the content first
        final t_2<ContentData> resolvedContent = ParentalControls.resolveContent(content);
        final io.reactivex.rxjava3.internal.operators.single.k_2 mappedContent =
            new io.reactivex.rxjava3.internal.operators.single.k_2<>(resolvedContent, new ContentMapper(10));
        // The mapping turns the resolved content into the allowed flag.
        return new io.reactivex.rxjava3.internal.operators.single.k_2<>(mappedContent, new MappingFunction(13))
            .n();
    }

    @Override
    public li.n_2<Boolean> prompt() {
        final int callbackCode = 11;
        final SingleObserveOn resolvedOnMain =
            new io.reactivex.rxjava3.internal.operators.single.k_2<>(ParentalControls.resolveContent(content),
                new ResponseMapper(11)).h(ki.b_2.a());
        return new SingleFlatMap<>(resolvedOnMain, new CallbackDispatcher2(this, callbackCode))
            .n();
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
