package app.mainmenu;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.live.LiveTvFragment;
import com.symerex.client.connect.tv.playback.ChannelChangeHelper;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment;

import app.captions.MediaSessionHolder;
import app.networks.browse.NetworkBrowseFragment;
import app.session.MediaSession;
import movies2.MovieBrowseFragment;
import tv.details.series.ShowBrowseFragment;

/**
 * Base of the TV screens that FragmentNavigator pushes into the UI frame. The navigator hands
 * every screen itself (uiFragmentInterface) and the playback controller (tvController), and
 * TvControllerFragment routes remote keys to the screen on top.
 */
public abstract class TvBaseFragment extends Fragment {
    public ActivityHost uiFragmentInterface;
    public PlaybackCallbacks tvController;
    /** The channel up/down helper of a playback screen; null on other screens. */
    public ChannelChangeHelper channelChangeHelper;
    /** A pending navigation request for this screen; null when there is none. */
    public FlowAction flowAction;
    /** Set by screens once their view is built. */
    public boolean initialized;
    /** While true, keys this screen leaves unhandled go on to the player. */
    public boolean handlesKeys = true;
    /** While false, BACK does not leave the screen. */
    public boolean keyEventsEnabled = true;
    /** While false, MENU does not bring up the main menu. */
    public boolean menuEnabled = true;
    /** Posts work to the main thread, such as a row selection after the rows are bound. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Maps the remote's channel digits and shortcut keys to this screen's actions; null when unused. */
    public remote.RemoteKeyDispatcher keyHandler;
    /** Name a screen gives itself for logs, such as "manage_recording"; null when unset. */
    public String uiTag;

    /**
     * The screen for one browse category; null for a category no screen stands for, which
     * FragmentNavigator.pushUIFragment logs and ignores.
     */
    public static TvBaseFragment createForCategory(String category) {
        switch (category) {
            case "tv_all":
                return new ShowBrowseFragment();
            case "movies_all":
                return new MovieBrowseFragment();
            case "network":
                return new NetworkBrowseFragment();
            case "live":
                return new LiveTvFragment();
            case "catch_up":
                return new app.catchup.CatchupScreenFragment();
            case "profile":
                return new RecordingSettingsFragment();
            case "home":
                return new ui.home.HomeFragment();
            case "multiview":
                return new com.symerex.client.connect.tv.multiview.MultiViewFragment();
            case "apps":
                return new com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment();
            case "settings":
                return new com.symerex.client.connect.tv.settings.SettingsMenuFragment();
            default:
                return null;
        }
    }

    /** True while the current playback session is paused. */
    public static boolean isPaused() {
        MediaSession session = MediaSessionHolder.getInstance().getSession();
        return session != null && session.player != null && session.player.isPaused();
    }

    public void setUiFragmentInterface(ActivityHost uiFragmentInterface) {
        this.uiFragmentInterface = uiFragmentInterface;
    }

    public void setTvController(PlaybackCallbacks tvController) {
        this.tvController = tvController;
    }

    /** Shows the loading spinner while a screen's content loads (true) and hides it again. */
    public void setPlaybackActive(boolean loading) {
        if (tvController instanceof TvControllerFragment) {
            if (loading) {
                ((TvControllerFragment) tvController).showSpinner();
            } else {
                ((TvControllerFragment) tvController).hideSpinner();
            }
        }
    }

    public void setFlowAction(FlowAction flowAction) {
        this.flowAction = flowAction;
    }

    public String getTitle() {
        return null;
    }

    /** The name reported to analytics; the title unless a screen says otherwise. */
    public String getScreenName() {
        return getTitle();
    }

    /** Called when the recordings change, so screens that show them can reload. */
    public void onRecordingsRefresh() {
    }

    /** Called when the screen's UI is to be (re)loaded; screens that load their content override it. */
    public void onPrepareUi() {
    }

    /** A network tile opens that network's screen. */
    public void openNetworkScreen(com.symerex.client.connect.core.datasources.ContentData network) {
        ((FragmentNavigator) uiFragmentInterface).pushContent(network, null);
    }

    /** A service tile opens the PCD screen its screen configuration names. */
    public void openServiceScreen(tile.TileInfo service) {
        app.pcd.PCDTVFragment fragment = new app.pcd.PCDTVFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("source_config", service.getScreenConfiguration());
        fragment.setArguments(args);
        uiFragmentInterface.pushUIFragment(fragment, true);
    }

    /** Called when the in-home status changes while this screen is current. */
    public void onInHomeStatusChanged() {
    }

    /** Called when the user signs in or out. */
    public void onLoginStateChanged(Boolean loggedIn) {
    }

    public boolean isPlaybackScreen() {
        return false;
    }

    public boolean getPassesKeysToPlayer() {
        return handlesKeys;
    }

    /** False where digits and channel keys must not reach the player, as on PIN entry. */
    public boolean isKeyInputEnabled() {
        return true;
    }

    public boolean canHandleKeys() {
        return true;
    }

    public boolean handlesLongPress() {
        return keyEventsEnabled;
    }

    public boolean shouldDismissOnStart() {
        return false;
    }

    /** Key down before the focused view sees it: on live playback (screen hidden) DPAD up/down change the channel. */
    public boolean handlePlaybackKeyDown(KeyEvent event) {
        int key = event.getKeyCode();
        if (channelChangeHelper == null || !isHidden() || (key != KeyEvent.KEYCODE_DPAD_UP && key != KeyEvent.KEYCODE_DPAD_DOWN)) {
            return false;
        }
        channelChangeHelper.setChangeDirection(key == KeyEvent.KEYCODE_DPAD_UP
                ? TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_UP : TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_DOWN);
        channelChangeHelper.startChannelChange();
        return true;
    }

    /** Key down that the views left unhandled. */
    public boolean handleOtherKeyDown(KeyEvent event) {
        if (keyHandler != null) {
            return keyHandler.handleKey(event.getKeyCode(), event);
        }
        return false;
    }

    /** BACK leaves the screen and MENU returns to the main menu, unless switched off. */
    public boolean handleKeyUp(KeyEvent event) {
        FragmentNavigator navigator = (FragmentNavigator) uiFragmentInterface;
        if (navigator == null) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (!keyEventsEnabled) {
                    return true;
                }
                navigator.popAndShowUIFragment();
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (!menuEnabled) {
                    return true;
                }
                navigator.popToFirstAndShowUI();
                return true;
            default:
                return false;
        }
    }

    public boolean dispatchKeyDown(KeyEvent event) {
        return canHandleKeys() && handlePlaybackKeyDown(event);
    }

    public boolean dispatchKeyUp(KeyEvent event) {
        return canHandleKeys() && handleKeyUp(event);
    }

    public boolean interceptKeyDown(KeyEvent event) {
        return isVisible() && canHandleKeys() && handleOtherKeyDown(event);
    }

    public boolean interceptKeyUp(KeyEvent event) {
        return isVisible() && dispatchKeyUp(event);
    }

    public boolean interceptLongPress(KeyEvent event) {
        return false;
    }
}
