/*
 * Rx error callback that PlaybackLauncher.resolveAndPlay pairs with PlaybackStartAction. It is
 * observed on the main thread, so it can hide the spinner and show dialogs. Resolver exceptions go
 * to PlaybackResolutionPresenter with their code and content. Any other error is logged and shown
 * as a fatal alert with an optional "NET" code. host must be a TvControllerFragment and
 * hostFragment a FragmentNavigator, or the casts fail.
 */
package app.zaldafen;

import ui.alert.ErrorAlert;
import rx.functions.Action1;
import app.errors.ErrorCodeBuilder;
import app.mainmenu.ActivityHost;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.rest.RestUtil;

import retrofit2.HttpException;

public final class PlaybackErrorAction implements Action1 {
    public final PlaybackCallbacks host;
    public final ActivityHost hostFragment;

    public PlaybackErrorAction(PlaybackCallbacks host, ActivityHost hostFragment) {
        this.host = host;
        this.hostFragment = hostFragment;
    }

    @Override
    public final void call(Object obj) {
        // The spinner is hidden first, so it is cleared on every error path.
        Throwable error = (Throwable) obj;
        ((TvControllerFragment) host).hideSpinner();

        PlaybackResolutionPresenter presenter = new PlaybackResolutionPresenter(hostFragment);
        if(error instanceof PlaybackResolverException) {
            PlaybackResolverException pre = (PlaybackResolverException) error;
            EventHub.getInstance().debug("NET003DEBUG", "TVZaldaFenController PlaybackResolverException: {}, {}", pre.getErrorCode(), pre.getErrorMessage());
            // The presenter's overrides provide the context, the not-airing alert and the
            // play-options overlay used for this error.
            presenter.handleResolutionError(((FragmentNavigator) hostFragment).getActivity(), pre.getErrorCode(), pre.content);
        } else {
            if (error instanceof HttpException) {
                HttpException hex = (HttpException) error;
                // Only the HTTP status code is logged for this case.
                EventHub.getInstance().error("e", "got http error code {}, failing close", hex.code());
            } else {
                EventHub.getInstance().error("e", "Playback Resolution failed with error: " + error);
            }

            // With no diagnostic code the alert gets an empty code string. Otherwise the code
            // becomes the subcode of a "NET" ErrorCodeBuilder.
            Integer errorCode = RestUtil.diagnosticCode(error);
            String errorCodeStr;
            if (errorCode == null) {
                errorCodeStr = "";
            } else {
                ErrorCodeBuilder info = new ErrorCodeBuilder("NET");
                info.subcode = errorCode;
                info.recordError(error);
                errorCodeStr = info.describe();
            }

            // The message embeds the error's toString. Together with fatal below, the same builder
            // always produces a fatal alert for these errors.
            ErrorAlert.Builder builder = new ErrorAlert.Builder("Failed to load ContentData with error: " + error);
            builder.setCode(errorCodeStr);
            builder.fatal = true;
            builder.showIn(((FragmentNavigator) hostFragment).getActivity());
        }
    }
}
