/*
 * Provides the shared base for details screens. It takes the content id and reference type from
 * the intent URI path and marks whether the id changed. Content is loaded through a
 * startup-sequence callback subscribed on each resume. The spinner and window focus follow the
 * RecordingView states, and search and home menu items open deep links that clear the task top. A
 * recording presenter and an in-home status subscription are created in onCreate and released in
 * onDestroy.
 */
package app.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.j_2;
import androidx.media3.exoplayer.x_2;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.CallbackDispatcher;
import app.connect.component.ConnectComponentImpl;
import app.deeplink.DeepLinkUrls;
import app.dialog.ErrorAlertDialog;
import app.ui.ScreenFragment;

import com.fortcollins.tv.platform.R;
import com.google.android.material.appbar.AppBarLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.CoreBaseActivity;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.recording.RecordingView;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.recordings.RecordingPresenterFactory;
import com.symerex.client.util.StringUtils;

import java.util.List;

/**
 * Provides basic functionality to a details activity.
 */
public abstract class DetailsBaseActivity extends BaseMobileActivity implements RecordingView {

    public static final int DEFAULT_STATE = 0;

    /**
     * Last segment of the intent URI path, e.g. "abc" for path segments [details, movie, abc].
     */
    public String contentId;

    /**
     * Set by parseIntent when the id differs, ignoring case; cleared by StartupCallback after
     * loading and by DetailsActivity.onNewIntent when it reloads.
     */
    public boolean idChanged;

    /**
     * Second-to-last URI path segment, e.g. "movie" in the example above.
     */
    public String refType;
    /** Where the page was opened from, passed on with the info load; null when not known. */
    public String source;
    public ProgressBar spinner;
    public RecyclerView recyclerView;
    /**
     * Only ever set to true in the code shown, so StartupCallback calls onStartupReady at most
     * once per instance.
     */
    public boolean startupHandled = false;
    public RecordingPresenterFactory recordingsManager;
    public rx.Subscription subscription2;

    /**
     * Loads the screen's content; called by StartupCallback after startup and by
     * DetailsActivity.onNewIntent on a content change.
     */
    public abstract void onStartupReady();

    /**
     * Shows the bar with an up arrow and sets its title to empty.
     */
    public void configureActionBar(String title) {
        setupToolbar();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
    }

    /**
     * Does nothing with no intent, no data URI or an empty path. A single-segment path only logs
     * an error and keeps the previous id and type.
     */
    public final void parseIntent(final Intent intent) {
        if (null == intent) {
            return;
        }
        EventHub.getInstance().debug(CoreBaseActivity.TAG, "DetailsBaseActivity, parseUri(). Intent=[{}]", intent);
        final Uri data = intent.getData();
        if (null != data) {
            List<String> pathSegments = StringUtils.safeList(data.getPathSegments());
            if (StringUtils.isEmpty(pathSegments)) {
                return;
            }
            if (pathSegments.size() >= 2) {
                // Compared before contentId is overwritten; the stored id keeps the new segment's
                // casing.
                idChanged = (contentId == null ||
                        !contentId.equalsIgnoreCase(pathSegments.get(pathSegments.size() - 1)));
                contentId = pathSegments.get(pathSegments.size() - 1);
                refType = pathSegments.get(pathSegments.size() - 2);
            } else {
                EventHub.getInstance().error(CoreBaseActivity.TAG, "Expected refType in path, but deeplink has only " +
                        pathSegments.size() + "arguments.");
            }
        }
    }

    /**
     * Expands the collapsing app bar and scrolls the list back to its first item, if either view
     * exists.
     */
    public final void resetScroll() {
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        final RecyclerView recycler = this.recyclerView;
        if (recycler != null) {
            recycler.smoothScrollToPosition(0);
        }
    }

    public final void setSpinnerVisible(boolean visible) {
        // Requires spinner to be bound first; a null spinner throws.
        spinner.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    @Override
    public final int getSearchIconColor() {
        return R.color.search_details_icon_color;
    }

    @Override
    public final void showEmpty() {
        // The window stays non-focusable while empty, until showLoading clears the flag.
        // showEmpty, showLoading and hide all show the spinner; only refresh hides it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setSpinnerVisible(true);
    }

    @Override
    public final void showLoading() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setSpinnerVisible(true);
    }

    @Override
    public final void refresh() {
        setSpinnerVisible(false);
    }


    @Override
    public final void hide() {
        setSpinnerVisible(true);
    }

    @Override
    public ErrorAlertDialog.ErrorCallback getOnErrorListener() {
        return new x_2(this, 20);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed before subclasses continue onCreate, so contentId and idChanged are ready for
        // them.
        parseIntent(getIntent());
        searchEnabled = false;
        recordingsManager = new RecordingPresenterFactory(this, this);
        // Any earlier subscription is dropped before a new one is made, so only one listener stays
        // active.
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription2 = null;
        }

        subscription2 = ((ConnectComponentImpl) AppManager.appDependencies).getProfileManager()
                .getInHomeStatusChangedPublisher()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackDispatcher(this, 4));
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy while the activity is still intact.
        if (this.recordingsManager != null) {
            this.recordingsManager.releaseHandler();
        }
        if (subscription2 != null) {
            subscription2.unsubscribe();
            subscription2 = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent makes later getIntent calls return the new intent, not the one that started
        // the activity.
        setIntent(newIntent);
        parseIntent(newIntent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_search) {
            // Both items clear activities above the target and report the event consumed; other
            // items return false.
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            j_2.openDeepLink(this, DeepLinkUrls.searchPath(), new int[]{ flags });
            return true;
        } else if (id == android.R.id.home) {
            int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            j_2.openDeepLink(this, DeepLinkUrls.homePath(), new int[]{ flags });
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new callback is subscribed on every resume; it loads content only when an unhandled id
        // change is pending.
        subscribeToStartupSequence(new StartupCallback(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Always true, so a restored instance can tell it is being recreated; read back in
        // DetailsActivity.onCreate.
        outState.putBoolean("hasConfigChanged", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void showDetails(ScreenFragment fragment) {
        fragment.show(getSupportFragmentManager(), "dialog_fragment");
    }

}
