/*
 * Fills in the UI side of ResolutionErrorHandler for TV playback. It supplies a context, shows the
 * program-no-longer-airing alert and pushes the play-options overlay. Every hook goes through the
 * ActivityHost, which must also be a FragmentNavigator.
 */
package app.zaldafen;

import android.content.Context;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.playback.PlaybackOptionsOverlayFragment;

import app.connect.component.ConnectComponentImpl;
import app.dialog.SimpleAlertDialog;
import app.callback.CallbackDispatcher2;
import app.errors.ErrorCodeBuilder;
import app.mainmenu.ActivityHost;
import app.player2.ResolutionErrorHandler;

public final class PlaybackResolutionPresenter extends ResolutionErrorHandler {

    public final ActivityHost host;

    public PlaybackResolutionPresenter(ActivityHost host) {
        this.host = host;
    }

    @Override
    public final Context getContext() {
        FragmentNavigator navigator = (FragmentNavigator) host;
        // Returns the application context, so it stays valid beyond the activity, and returns null
        // when no activity is attached.
        return navigator.getActivity() != null ? navigator.getActivity().getApplicationContext() : null;
    }

    @Override
    public final void showProgramNoLongerAiringAlert() {
        EventHub.getInstance().debug("NET003DEBUG","showing program no longer airing alert (TVPlaybackResolutionPresenter)");

        SimpleAlertDialog.SimpleAlertBuilder builder = new SimpleAlertDialog.SimpleAlertBuilder();
        // The title text is resolved through the network config rather than directly from
        // resources.
        builder.title = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.program_not_airing_alert_tile);
        // Builds a "MED" error code with a fixed subcode for this alert.
        ErrorCodeBuilder errorInfo = new ErrorCodeBuilder("MED");
        errorInfo.subcode = 0x1d;
        builder.code = errorInfo.describe();
        builder.setButtons(R.string.playback_options_alert_ok_btn, -1, -1);
        builder.hasTitle = true;
        // Button presses are routed to CallbackDispatcher2 with this presenter and 3.
        builder.buttonListener = new CallbackDispatcher2(this, 3);
        builder.showWithoutActivity();
    }

    @Override
    public final void showPlayOptions(ContentData data) {
        PlaybackOptionsOverlayFragment frag = new PlaybackOptionsOverlayFragment();
        // The overlay receives the content before it is pushed onto the navigator.
        frag.contentData = data;
        ((FragmentNavigator) host).pushUIFragment(frag, true);
    }
}
