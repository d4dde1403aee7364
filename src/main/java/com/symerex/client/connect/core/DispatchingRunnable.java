/*
 * Runs one of several deferred operations as an RxJava 1 Action0, chosen by kind and applied to
 * the captured target and argument. Kinds 0 to 3 hand off to a startup callback, a session fetch,
 * a profile switch or a mobile playback resolve. Any other kind starts playback of a Uri through a
 * PlaybackHelper: it prepares the UI and the mute state, dismisses a visible postroll and, unless
 * the session already plays that Uri, authorizes playback with a PlaybackConfiguration and then
 * updates the UserExperienceModel's content and mode. That path reads shared static state: the
 * postroll flow on TvControllerFragment, the MediaSessionHolder singleton and the alert service's
 * running flag.
 */
package com.symerex.client.connect.core;

import android.app.Activity;
import android.net.Uri;
import android.util.TimingLogger;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.mobile.menu.MenuLayout;
import com.symerex.client.connect.mobile.playback.MobileZaldaFen;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment;
import com.symerex.client.connect.tv.playback.PlaybackHelper;

import alert.EasAlertService;
import app.connect.component.ConnectComponentImpl;
import app.ui.dispatch.ActionRunnable;
import app.flags.FeatureOverrides;
import app.captions.MediaSessionHolder;
import app.mainmenu.ActivityHost;
import app.mainmenu.TvBaseFragment;
import app.player2.PlaybackTimingState;
import postroll.PostrollFlow;
import postroll2.PostRollFragment;
import app.session.MediaSession;

/**
 * Action that runs one of several operations, selected by {@code kind}, on the captured {@code target} and
 * {@code argument}.
 */
public final class DispatchingRunnable implements rx.functions.Action0 {

    /**
     * Kinds 0 to 3 are distinct cases; every other value, negative ones included, takes the
     * playback path.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    @Override
    public final void call() {
        switch (kind) {
            case 0:
            {
                // Hands the activity and the finished step to a static callback.
                CoreBaseActivity.onStartupSequenceSucceeded((CoreBaseActivity) target, (StartupStep) argument);
                break;
            }
            case 1:
            {
                MediaSession session = (MediaSession) target;
                MediaSession.MediaRequest mediaRequest = (MediaSession.MediaRequest) argument;
                session.fetchSession(
                        session.appContext,
                        mediaRequest,
                        true,
                        null);
                break;
            }
            case 2:
            {
                MenuLayout menuLayout = (MenuLayout) target;
                final String menuSelectEvent = (String) argument;
                menuLayout.menuController.switchProfile(menuSelectEvent);
                break;
            }
            case 3:
            {
                MobileZaldaFen.resolvePlayback((Activity) target, (ContentData) argument, null, false);
                break;
            }
            default:
            {
                PlaybackHelper playbackHelper = (PlaybackHelper) target;
                final Uri uri = (Uri) argument;
                // The override is only looked up; the check below always passes.
                FeatureOverrides.checkKey(R.string.pref_config_disable_playback);
                if (!Boolean.TRUE.equals(null)) {
                    // When a player already exists, the navigator returns to its first fragment
                    // and hides the UI before the new start; playbackView must then be a
                    // FragmentNavigator.
                    if (playbackHelper.player != null) {
                        final ActivityHost controller = playbackHelper.playbackView;
                        ((FragmentNavigator) controller).popToFirstAndHideUI();
                    }
                    // The UI controller takes the request's mute flag whether or not playback goes
                    // ahead below.
                    final boolean isMuted = playbackHelper.currentRequest.muted;
                    final TvControllerFragment tvController = (TvControllerFragment) playbackHelper.tvController;
                    // ASSIGN TO THE UI PLAYER
                    tvController.sessionMediaController.muted = isMuted;
                    // Computed up front; when true it later forces LIVE_MODE whatever the content
                    // type is.
                    final boolean isNewContentLive = // If lite playback enabled and program is live
                            (((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isLiteUXMode() && playbackHelper.currentContent.isLiveProgram());
                    // Check to see if Postroll model is available, if so dismiss it
                    final PostrollFlow postRollController = TvControllerFragment.postrollFlow;
                    // The postroll is cleared and hidden whenever the flow exists, but a fragment
                    // is popped only when the visible one is a PostRollFragment.
                    if (postRollController != null) {
                        postRollController.setPostroll(null);
                        postRollController.setShowPostroll(false);
                        if (postRollController.getUiFragInterface() != null) {
                            final TvBaseFragment currentlyVisibleFragment = ((FragmentNavigator) postRollController.getUiFragInterface()).currentFragment;
                            if (currentlyVisibleFragment != null &&
                                    currentlyVisibleFragment instanceof PostRollFragment) {
                                PostrollFlow.log("Dismiss Postroll Screen");
                                if (postRollController.getUiFragInterface() != null) {
                                    ((FragmentNavigator) postRollController.getUiFragInterface()).doPop(true);
                                }
                            }
                        }
                    }
                    // Timing splits are recorded only when the request carries a logger.
                    final TimingLogger timingLogger = playbackHelper.currentRequest.timingLogger;
                    if (timingLogger != null) {
                        timingLogger.addSplit("constructed Uri");
                    }
                    // A null Uri ends the call here, after the UI preparation above.
                    if (uri != null) {
                        final BackgroundPlaybackFragment playbackFragment = tvController.backgroundPlaybackFragment;
                        // Posted to the fragment's main handler, so the action runs on a later
                        // pass of the loop rather than inline.
                        playbackFragment.getMainHandler().post(new ActionRunnable(playbackFragment, 15));
                        final MediaSession session = MediaSessionHolder.getInstance().getSession();
                        // Without a session no playback starts, and control drops to the debug log
                        // below.
                        if (session != null) {
                            final MediaSession activeSession = MediaSessionHolder.getInstance().getSession();
                            // The holder is read again, and playback is skipped when that session
                            // already plays this Uri.
                            if (!(activeSession != null && activeSession.isPlaybackInProgress(uri))) {
                                // Audio stays off in lite UX mode.
                                final boolean audioEnabled = !((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().isLiteUXMode();
                                EventHub.getInstance().info("r0", "startPlayback URI == {}", uri);
                                PlaybackConfiguration config = new PlaybackConfiguration();
                                config.timingLogger = timingLogger;
                                final PlaybackTimingState request = playbackHelper.currentRequest;
                                config.verboseLogging = request.visible;
                                // Looping follows the alert service: it is on while the service
                                // runs.
                                config.loopEnabled = EasAlertService.running;
                                config.audioEnabled = audioEnabled;
                                config.muted = request.muted;
                                final MediaSession currentSession = MediaSessionHolder.getInstance().getSession();
                                // Speed is 0 when the current session is not MAIN or still has a
                                // playback pending, and 1 otherwise; for example, a MAIN session
                                // with nothing pending plays at 1.0.
                                if (currentSession != null
                                        && (currentSession.sessionType != MediaSessionType.MAIN || currentSession.pendingPlayback)) {
                                    config.playbackSpeed = 0.0f;
                                } else {
                                    config.playbackSpeed = 1.0f;
                                }
                                // On success the loading screen is shown only for auto-start
                                // requests; on failure an error is reported; both cases then
                                // return before reaching the debug log.
                                if (session.authorizeAndStartPlaybackForUri(uri, config)) {
                                    if (playbackHelper.currentRequest.autoStart) {
                                        ((FragmentNavigator) playbackHelper.playbackView).showLoadingFragment(playbackHelper.currentContent);
                                        if (timingLogger != null) {
                                            timingLogger.addSplit("showing loading screen");
                                        }
                                    }
                                    final ContentData content = playbackHelper.currentContent;
                                    // During an alert the model's content is left alone, but its
                                    // mode is still set below.
                                    if (!EasAlertService.running) {
                                        if (content.dataType == ContentData.Type.PROGRAM && content.isAiringNow()) // Use the channel of the airing program
                                        // in the UserExperienceModel
                                        {
                                            // If the channel lookup finds nothing, the model keeps
                                            // its previous content.
                                            EpgChannel liveChannel =
                                                    AppManager.mainController.getEpgRepository().getChannelById(content.programData.channel_id);
                                            if (liveChannel != null) {
                                                tvController.userExperienceModel.content = ContentDataFactory.fromChannel(liveChannel);
                                            }
                                        } else // Put the user experience data
                                        // into UserExperienceModel
                                        {
                                            tvController.userExperienceModel.content = content;
                                        }
                                    }
                                    // Mode is LIVE for live content in lite mode, a live program,
                                    // a channel or a seekable request, and NON_LIVE otherwise; for
                                    // example, a program that is neither live nor seekable gets
                                    // NON_LIVE.
                                    if (isNewContentLive) {
                                        tvController.userExperienceModel.mode = UserExperienceModel.Mode.LIVE_MODE;
                                    } else if ((playbackHelper.currentContent.isLiveProgram()) || (playbackHelper.currentContent.dataType ==
                                            ContentData.Type.CHANNEL) || playbackHelper.currentRequest.seekable) {
                                        tvController.userExperienceModel.mode = UserExperienceModel.Mode.LIVE_MODE;
                                    } else {
                                        tvController.userExperienceModel.mode = UserExperienceModel.Mode.NON_LIVE_MODE;
                                    }
                                } else {
                                    playbackHelper.showError("authorizeAndStartPlaybackForUri failed", null);
                                }
                                return;
                            }
                        }
                        // Reached when there is no session or when this Uri is already playing.
                        EventHub.getInstance().debug("r0", "Item is already being played.");
                    }
                }
                break;
            }
        }
    }

    /**
     * The caller must pair kind with the target and argument types that its branch casts to, or
     * call throws ClassCastException.
     */
    public DispatchingRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
