/*
 * Runs a details screen that can play content inline. Intents reach configState.handleIntent in
 * onCreate and onNewIntent, after the base class has already parsed contentId and idChanged from
 * the URI. When configState asks for playback, setupViews creates the inline player and swaps the
 * image for the player container, and postContentUpdate posts the audio-select step. The info
 * progress bar is filled by updateProgress, or by updateResumeProgress from the live player or the
 * recents repository. onBackPressed and ProgressUpdater share one rule for finishing once playback
 * ends.
 */
package app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.dialog.ErrorAlertDialog;
import app.dispatch.ActionDispatcher;
import audio.AudioSelectRunnable;
import app.recents.RecentsRepository;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.media.playback.ui.MediaPlaybackController;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.mobile.playback.InlineLayoutListener;
import com.symerex.client.connect.mobile.playback.InlinePlayerController;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import playback3.PlaybackSessionModel;

/**
 * This abstract class implements the basic functionality required by an Android details activity.
 */
public abstract class DetailsActivity extends DetailsBaseActivity implements InlinePlayerController.PlaybackHost {

    public static final int DEFAULT_STATE2 = 0;

    public ContentData content;

    public ImageView primaryImage;
    public FrameLayout playbackContainer;
    public ProgressBar infoProgressBar;
    public InlinePlayerController playbackController;
    /**
     * Holds the playback flags and content taken from the launching intent; created once per
     * activity and reused across new intents.
     */
    public final PlaybackDetailsViewModel configState = new PlaybackDetailsViewModel();

    /**
     * Reads configState.shouldStartPlayback, so it gives the intended layout only after
     * handleIntent has run.
     */
    public void setupViews() {
        configureActionBar("");

        recyclerView = findViewById(R.id.details_recycler_view);
        spinner = findViewById(R.id.details_spinner);

        // The image and info bar are bound only on mobile, so they stay null elsewhere, and every
        // method that uses them checks for null first.
        if (AppManager.isMobile()) {
            this.primaryImage = findViewById(R.id.primary_detail_image);
            this.infoProgressBar = findViewById(R.id.info_module_progressbar);
        }

        this.playbackContainer = findViewById(R.id.playback_fragment_container);

        if (configState.shouldStartPlayback) {
            this.playbackController = new InlinePlayerController(this, this, this);

            // Auto-play hides the artwork and info bar and shows the player container in their
            // place.
            if (this.primaryImage != null) {
                this.primaryImage.setVisibility(View.GONE);
            }
            if (infoProgressBar != null) {
                this.infoProgressBar.setVisibility(View.GONE);
            }
            if (playbackContainer != null) {
                this.playbackContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Does nothing for deep links or when configState has no content to play.
     */
    public final void postContentUpdate() {
        if (configState.shouldStartPlayback && !isDeepLink) {
            final ContentData cont = configState.contentToPlay;
            if (cont == null) {
                return;
            }
            // A Handler made here uses the calling thread's looper, so the runnable runs after the
            // current message finishes and not inline.
            new Handler().post(new AudioSelectRunnable(8, this, cont));
        }
    }

    /**
     * Hides the bar for missing, live, unstarted, completed or expired content. Otherwise the
     * bar's max is the duration, e.g. progress 300 of 1200 fills a quarter.
     */
    public final void updateProgress(int progress, int duration) {
        if (null == infoProgressBar) {
            return;
        }

        if (content == null || content.isLiveProgram() || progress <= 0 || ClientUtils.isCompleted(duration, progress) || !ContentDataUtils.isNotExpired(content)) {
            infoProgressBar.setVisibility(View.GONE);
            return;
        }
        infoProgressBar.setVisibility(View.VISIBLE);
        infoProgressBar.setMax(duration);
        infoProgressBar.setProgress(progress);
    }

    /**
     * resumeTime stays 0 with no inline controller, becomes -1 when the player's session is for
     * other content or has no media controller, and becomes whole seconds when it plays this
     * content. Only the 0 case updates the bar, from the stored position as a percentage: position
     * 600 with duration 2400 gives 25.
     */
    public final void updateResumeProgress(long duration) {
        long resumeTime = 0;
        if (playbackController != null) {
            String currentId = this.contentId;
            MobilePlaybackFragment lastPlaybackFragment = playbackController.fragment;
            PlaybackSessionModel playbackSession = lastPlaybackFragment != null ? lastPlaybackFragment.getPlaybackItem() : null;
            ContentData sessionContent = playbackSession != null ? playbackSession.liveContent : null;
            if (currentId == null || playbackSession == null
                    || sessionContent == null || !currentId.equals(sessionContent.contentId)) {
                resumeTime = -1;
            } else {
                MediaPlaybackController controller = lastPlaybackFragment.playbackController;
                if (controller != null) {
                    // The position is divided by 1000, so a player less than a second in also
                    // yields 0 and falls through to the stored position.
                    resumeTime = controller.getMediaController().getPlaybackState().getPosition() / 1000;
                } else {
                    resumeTime = -1;
                }
            }
        }

        if (resumeTime == 0) {
            // The cast assumes the app dependencies are a ConnectComponentImpl; any other type
            // throws ClassCastException.
            final RecentsRepository watchListStore = ((app.connect.component.ConnectComponentImpl) AppManager.appDependencies).getProfileRepository();
            long progress = 0;
            if (watchListStore != null && contentId != null) {
                progress = watchListStore.getPosition(contentId);
            }
            if (infoProgressBar != null) {
                // Positions outside 1..duration-1 give 0, which also avoids dividing by zero when
                // duration is 0.
                infoProgressBar.setProgress(progress > 0 && progress < duration ? (int) (progress * 100 / duration) : 0);
            }
        }
    }

    @Override
    public final ErrorAlertDialog.ErrorCallback getOnErrorListener() {
        return new ActionDispatcher(this, 14);
    }

    @Override
    public final void onBackPressed() {
        // The inline player gets the back press first. If it reports nothing closed, normal back
        // handling runs.
        boolean playerClosed = false;
        if (playbackController != null) {
            playerClosed = playbackController.onPlayerClosed();
        }
        if (!playerClosed) {
            super.onBackPressed();
            return;
        }
        // After closing the player, the screen is finished only for content opened to close on
        // playback end without auto-play; otherwise it stays open.
        boolean finishDetailsOnPlaybackEnd = configState.closeOnPlaybackEnded && !configState.shouldStartPlayback;
        if (finishDetailsOnPlaybackEnd) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentId != null) {
            if (content != null) {
                // Before content loads, 0 is passed as duration, so a stored position leaves the
                // bar at 0.
                updateResumeProgress(content.sortOrder);
            } else {
                updateResumeProgress(0);
            }
        }
    }

    public final int getCacheTime() {
        return 10000;
    }

    @Override
    public void refreshUI(String playbackID) {
        // playbackID is not read; the refresh happens only once content is loaded.
        if (content != null) {
            updateResumeProgress(content.sortOrder);
        }
    }

    /**
     * Resizes the inline player when the device rotates during full screen playback.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        if (playbackController != null && AppManager.isMobile()) {
            MobilePlaybackFragment fragment = playbackController.fragment;
            // Resizing applies only in full screen mode; inline or idle players keep their layout.
            if (fragment != null && (fragment != null ? fragment.playbackMode : MobilePlaybackFragment.PlaybackMode.IDLE) ==
                    MobilePlaybackFragment.PlaybackMode.FULL_SCREEN) {
                switch (newConfiguration.orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // Landscape stretches the container to fill its parent and adds a listener
                        // that runs after the next layout pass.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                        playbackController.inlineContainer.setLayoutParams(layoutParams);
                        playbackController.inlineContainer.getViewTreeObserver()
                                .addOnGlobalLayoutListener(new InlineLayoutListener(playbackController));
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        // Portrait puts the player back at its computed inline position. Other
                        // orientations are ignored.
                        playbackController.positionInlinePlayer();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before handleIntent so it can see the flag. The base onSaveInstanceState
            // always writes true, so any recreated instance carries true.
            configState.intentConsumed = savedInstanceState.getBoolean("hasConfigChanged", false);
        }
        configState.handleIntent(getIntent());
    }

    /**
     * super.onNewIntent has already reparsed the URI here, so contentId and idChanged reflect the
     * new intent.
     */
    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        configState.handleIntent(newIntent);
        // Reloads only when the loaded content differs from the new id, the id changed, and no
        // auto-play was asked for. Clearing idChanged keeps StartupCallback from running
        // onStartupReady a second time.
        if (content != null && !content.contentId.equals(contentId) &&
                idChanged && !configState.shouldStartPlayback) {
            content = null;
            idChanged = false;
            if (primaryImage != null) {
                primaryImage.setVisibility(View.GONE);
            }
            setSpinnerVisible(true);
            resetScroll();
            onStartupReady();
        }
        // Any inline player is reset on each new intent, even when the content did not change.
        if (playbackController != null) {
            MobilePlaybackFragment fragment = playbackController.fragment;
            if (fragment != null) {
                fragment.resetPlayback();
            }
        }
        postContentUpdate();
    }
}
