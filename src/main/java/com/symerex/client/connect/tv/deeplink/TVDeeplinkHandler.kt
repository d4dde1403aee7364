/*
 * Turns an incoming deep-link Uri into a FlowAction and routes it, by its action verb and path
 * segments, to methods on the handler held by a DeeplinkDispatcher. It returns the action when a
 * branch accepts it and null in every other case. Before routing it does several things in order:
 * it rewrites tv_play play links into the action path, admits only action-path or android.media.tv
 * content links, and refuses everything while an alert dialog is showing. It also closes a
 * fullscreen player unless the link is a seek. Every admitted link is then stored as the
 * dispatcher's lastAction, and a link no branch accepts is logged as an error.
 */
package com.symerex.client.connect.tv.deeplink

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.connect.component.ConnectComponentImpl
import app.dialog.PendingAlertState
import app.mainmenu.ActivityHost
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.deeplink.BaseDeeplinkHandler
import com.symerex.client.connect.core.deeplink.DeeplinkDispatcher
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.PlaybackCallbacks
import com.symerex.client.util.StringUtils

/**
 * DeeplinkHandler for TV apps. Routes FlowAction deep links to the
 * TV deeplink action handler through a dispatcher.
 */
class TVDeeplinkHandler(
    activity: FragmentActivity,
    mUIFragmentInterface: ActivityHost,
    uiActionHandler: PlaybackCallbacks,
    loginController: LoginController,
    private val clientConfig: ClientConfig
) : BaseDeeplinkHandler() {
    /**
     * Tag used for the error log when no branch accepts a link.
     */
    override val logTag: String = TVDeeplinkHandler::class.java.simpleName
    /**
     * Built once per instance around a TVDeeplinkActionHandler made from the constructor
     * arguments. handleDeepLink reads its handler, its fullscreen state and its lastAction.
     */
    protected override val actionHandler: DeeplinkDispatcher = DeeplinkDispatcher(
        TVDeeplinkActionHandler(
            activity,
            mUIFragmentInterface,
            uiActionHandler,
            loginController,
            clientConfig
        )
    )

    /**
     * Returns the parsed FlowAction only when a branch accepts it. It returns null for a null uri,
     * for a link outside the action path or TV content provider, while an alert dialog is showing,
     * and for any link no branch accepts.
     */
    override fun handleDeepLink(uri: Uri?, context: Context, fromRemote: Boolean): FlowAction? {
        // Shadows the parameter, so it is true only when the caller says true and the client
        // config enables remote screen toggling. Only the home and menu navigation branches
        // receive it.
        val fromRemote = fromRemote && clientConfig.getBoolean("remote_screen_toggle_enabled")
        // A play link of a global-search suggestion or a Watch Next program (DeepLinkUrls.playPathFor:
        // /tv_play_<type>/<id>) is the play action of that type and id; a shared ref plays under its ref type.
        val uri = uri?.let { u -> Regex("/tv_play_(\\w+)/(.+)").matchEntire(u.path ?: "")?.let {
            // matchEntire needs the whole path to match, and the type group cannot contain a slash
            // while the id may. For example, /tv_play_movie/123 becomes the path_action string
            // followed by /@, the play action string, /movie/123. The replace works on substrings,
            // so the SHARED_REF target is renamed anywhere inside the type. buildUpon keeps the
            // scheme, host and query.
            u.buildUpon().path(context.getString(R.string.path_action) + "/@" + FlowAction.ACTION.PLAY.action + "/" +
                it.groupValues[1].replace(FlowAction.TARGET.SHARED_REF.target, "shared_ref") + "/" + it.groupValues[2]).build()
        } } ?: uri
        // A null uri skips all handling and reaches the final return null.
        uri?.let {
            // && binds tighter than ||, so content URIs must match both scheme and host. Any other
            // path is ignored silently, without the error log.
            if (it.path?.startsWith(context.getString(R.string.path_action)) == true || it.scheme == "content" && it.host == "android.media.tv") {
                // While an alert dialog is pending, a toast is shown and nothing is routed.
                // lastAction is not updated in this case.
                if (PendingAlertState.dialogShowing) {
                    val configuration = AppManager.component.networkConfig
                    ToastHelper.show(context, configuration.getResolvedString(R.string.alexa_dismiss_alert))
                    return null
                }
                val handled: Boolean
                val action = FlowAction(it)
                val dispatcher = actionHandler
                val handler = dispatcher.handler

                // Any admitted link closes a fullscreen player before routing, whatever its verb
                // and even if no branch accepts it later. The one exception is a link whose first
                // segment is fast-forward or rewind, so those seeks act on the content already
                // playing.
                if (dispatcher.isFullscreen()) {
                    if ((action.firstSegment != FlowAction.TARGET.FAST_FORWARD.target) && (action.firstSegment != FlowAction.TARGET.REWIND.target)) {
                       handler.closePlayer()
                    }
                }

                val rawAction = action.action
                val segments = action.segments
                // Lowercased so the verb's case in the link is ignored when compared with the
                // action constants below.
                val actionStr = rawAction?.lowercase()

                // Each branch either returns its handler's result or falls through as handled
                handled = run dispatch@{
                    // Navigate uses the first segment as the destination and an optional second
                    // segment as a sub-target.
                    if (actionStr == FlowAction.ACTION.NAVIGATE.action) {
                        // A navigate link with no segments is not accepted.
                        if (!StringUtils.hasItems(segments)) {
                            return@dispatch false
                        }

                        val target = action.firstSegment
                        // Stays empty when there is a single segment. In the movies and TV
                        // branches, an empty value behaves like any value other than ALL.
                        var target2: String? = ""
                        if (segments.size > 1) {
                            target2 = segments[1]
                        }
                        val profileManager = AppManager.component.profileManager


                        // In lite UX mode these destinations are refused before the target switch.
                        // The list also contains the SEARCH action string, so a navigate to search
                        // is refused as well.
                        if (profileManager.isLiteUXMode) {
                            val liteModeTargets = arrayListOf(
                                FlowAction.TARGET.TV.target,
                                FlowAction.TARGET.MOVIES.target,
                                FlowAction.TARGET.PROFILE_SELECTOR.target,
                                FlowAction.TARGET.RECENTLY_WATCHED.target,
                                FlowAction.TARGET.PARENTAL_CONTROL.target,
                                FlowAction.TARGET.NETWORK.target,
                                FlowAction.TARGET.NETWORKS.target,
                                FlowAction.ACTION.SEARCH.action
                            )

                            val lowerTarget = target.lowercase()
                            if (liteModeTargets.contains(lowerTarget)) {
                                return@dispatch false
                            }
                        }

                        // Every navigate comparison below uses this lowercased target.
                        // TextUtils.equals does not throw on null.
                        val lowerCaseTarget = target.lowercase()
                        if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.HOME.target)) {
                            // Branches that use return@dispatch pass the handler's own Boolean
                            // through. Branches that only call a method fall out to the true at
                            // the end of the run block.
                            return@dispatch handler.goToMainFragment(action, fromRemote)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.MENU.target)) {
                            return@dispatch handler.navigateInMainFragment(action, fromRemote)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.RECENTLY_WATCHED.target)) {
                            return@dispatch handler.openInMainFragment(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.FEATURED_HOME.target)) {
                            handler.goToHome()
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.MOVIES.target)) {
                            // A second segment equal to ALL, ignoring case, passes the whole
                            // action to goToMovies. Any other value, including a missing one,
                            // calls goToAllMovies with no arguments.
                            if (FlowAction.TARGET.ALL.target.equals(target2, ignoreCase = true)) {
                                handler.goToMovies(action)
                            } else {
                                handler.goToAllMovies()
                            }
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.TV.target)) {
                            // Uses the same second-segment rule as movies, with goToTvShows and
                            // goToAllTvShows.
                            if (FlowAction.TARGET.ALL.target.equals(target2, ignoreCase = true)) {
                                handler.goToTvShows(action)
                            } else {
                                handler.goToAllTvShows()
                            }
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.SETTINGS.target)) {
                            handler.goToSettings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.MANAGE_RECORDING.target)) {
                            return@dispatch handler.goToRecordings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.RECORDING.target)) {
                            val extraId: String
                            // A recording link needs a third segment as the id. For example, three
                            // segments yield segments[2] as extraId, and fewer fall back to the
                            // recordings screen.
                            if (segments.size >= 3) {
                                extraId = segments[2]
                            } else {
                                return@dispatch handler.goToRecordings(action)
                            }
                            // The second segment chooses between editing a series recording,
                            // editing a single scheduled recording, and the recordings screen for
                            // anything else.
                            if (FlowAction.TARGET.EPISODE_RECORDING.target.equals(target2, ignoreCase = true)) {
                                return@dispatch handler.editSeriesRecording(extraId, action)
                            } else if (FlowAction.TARGET.SCHEDULE_RECORDING.target.equals(target2, ignoreCase = true)) {
                                return@dispatch handler.editRecording(extraId, action)

                            } else {
                                return@dispatch handler.goToRecordings(action)
                            }
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.GUIDE.target)) {
                            handler.goToLiveGuide(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.CATCHUP.target)) {
                            handler.openCatchup(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.CATEGORY.target)) {
                            return@dispatch handler.goToFilter(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.PARENTAL_CONTROL.target)) {
                            return@dispatch handler.goToParentalControls(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.PROFILE_SELECTOR.target)) {
                            return@dispatch handler.goToProfiles()
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.NETWORK.target)) {
                            // With more than two segments, the second-to-last is the genre and the
                            // last is the provider. For example, network, drama, abc gives genre
                            // drama and provider abc. With two or fewer segments, only the last
                            // segment is passed as the provider name.
                            if(segments.size > 2) {
                                // hasItems is always true here because this runs only when the
                                // size is above two.
                                val genre = if (StringUtils.hasItems(segments)) (segments[segments.size - 2]) else ("")
                                val provider = action.lastSegment
                                handler.goToNewNetworkDetails(genre, action, provider)
                            } else {
                                val providerName = action.lastSegment
                                handler.goToNetworkDetails(providerName, action)
                            }
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.NETWORKS.target)) {
                            // The last segment is compared case-sensitively with the TV and MOVIES
                            // targets. Any other content type is not accepted.
                            val contentType = action.lastSegment
                            if (contentType == FlowAction.TARGET.TV.target) {
                                handler.goToSeriesNetworks()
                            } else if (contentType == FlowAction.TARGET.MOVIES.target) {
                                handler.goToMovieNetworks()
                            } else {
                                return@dispatch false
                            }
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.ADVANCE_SEARCH.target)) {
                            handler.goToSearchResults(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.PROFILE_RECOMMENDATIONS.target)) {
                            // The profile recommendations, popular and recommendations targets all
                            // open the same recommendations screen with the action.
                            handler.goToRecommendations(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.POPULAR.target)) {
                            handler.goToRecommendations(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.RECOMMENDATIONS.target)) {
                            handler.goToRecommendations(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.RECORDED_MOVIES.target)) {
                            // The recorded and scheduled movie, show and episode targets open the
                            // recordings screen. Unlike the manage-recording branch, they ignore
                            // its result and always count as handled.
                            handler.goToRecordings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.RECORDED_SHOWS.target)) {
                            handler.goToRecordings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.SCHEDULED_MOVIES.target)) {
                            handler.goToRecordings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.SCHEDULED_SHOWS.target)) {
                            handler.goToRecordings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.SCHEDULED_EPISODES.target)) {
                            handler.goToRecordings(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.APPS.target)) {
                            handler.goToApps()
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.TIVOPLUS_FREE.target)) {
                            handler.goToFreeChannels()
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.PCD.target)) {
                            handler.goToSourceConfig(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.MULTIVIEW.target)) {
                            handler.goToMultiView(action)
                        } else if (TextUtils.equals(lowerCaseTarget, FlowAction.TARGET.NOW_PLAYING.target)) {
                            handler.showPlayer()
                        } else {
                            // An unknown navigate target is not accepted.
                            return@dispatch false
                        }
                    } else if (actionStr == FlowAction.ACTION.PLAY.action) {
                        // The live and last-channel targets are compared with the first segment
                        // exactly, without lowercasing.
                        if (FlowAction.TARGET.LIVE.target == action.firstSegment) {
                            handler.goToLivePoint()

                        } else if (FlowAction.TARGET.LAST_CHANNEL.target == action.firstSegment) {
                           handler.previousChannel()

                        } else {
                            // Other play links need at least two segments. The first is the
                            // category and the last is the id, so any middle segments are ignored.
                            // A rewritten /tv_play_movie/123 gives showContent(movie, 123).
                            if (!StringUtils.hasElements(segments) || segments.size < 2) {
                                return@dispatch false
                            }

                            val category = action.firstSegment
                            val extraId = action.lastSegment
                            if (StringUtils.hasText(category) && StringUtils.hasText(extraId)) {
                                handler.showContent(category, extraId)
                            } else {
                                return@dispatch false
                            }
                        }

                    } else if (actionStr == FlowAction.ACTION.WATCH.action) {
                        // Watch hands the whole action over and always counts as handled.
                        handler.watch(action)

                    } else if (actionStr == FlowAction.ACTION.SEARCH.action) {
                        // In lite UX mode, search is logged at debug level and refused.
                        if(AppManager.component.profileManager.isLiteUXMode) {
                            EventHub.getInstance().debug("h",
                                "Hospitality Mode - Disabled FlowAction Search, Event skipped.")
                            return@dispatch false
                        }

                        val niceName = action.lastSegment
                        handler.goToSearchResults(action)
                    } else if (actionStr == FlowAction.ACTION.SHOW.action) {
                        val category = action.firstSegment
                        // For recordings, the feature flag must be on and at least three segments
                        // present. segments[1] is the collection type and segments[2] is the id.
                        val target = FlowAction.TARGET.RECORDING.target == category
                        if (target) {
                            if(FeatureFlags.enableRecordings && segments.size >= 3) {
                                val collectionType = segments[1]
                                val extraId = segments[2]
                                if (StringUtils.isBlank(extraId)) {
                                    return@dispatch false
                                }
                                // A series opens series recording edit, while an episode or a
                                // movie opens recording details. The collection type is matched
                                // case-sensitively, and a blank id is refused earlier.
                                if (collectionType == FlowAction.TARGET.SERIES.target) {
                                    return@dispatch handler.editSeriesRecording(extraId, action)
                                } else if (collectionType == FlowAction.TARGET.EPISODE.target) {
                                    return@dispatch handler.goToRecordingDetails(extraId, action)
                                } else if (collectionType == FlowAction.TARGET.MOVIE.target) {
                                    return@dispatch handler.goToRecordingDetails(extraId, action)
                                } else {
                                    return@dispatch false
                                }
                            } else {
                                return@dispatch false
                            }
                        } else {
                            // For other categories, series is checked after lowercasing and needs
                            // a second segment. Its last segment becomes the series id.
                            val lowCaseCategory = category.lowercase()
                            if (lowCaseCategory == FlowAction.TARGET.SERIES.target) {
                                if (segments.size < 2) {
                                    return@dispatch false
                                }

                                val extraId = action.lastSegment
                                handler.goToSeriesDetails(extraId)
                            } else if (lowCaseCategory != FlowAction.TARGET.MOVIE.target && lowCaseCategory != FlowAction.TARGET.EPISODE.target || segments.size < 3) {
                                return@dispatch false
                            } else {
                                val extraId = action.lastSegment
                                var collectionType = segments[1]
                                // The shared-ref collection type is renamed in the same way as the
                                // tv_play rewrite near the top.
                                if (FlowAction.TARGET.SHARED_REF.target == collectionType) {
                                    collectionType = "shared_ref"
                                }
                                // This compares the original category, not the lowercased one. A
                                // category such as Movie passes the check above but is refused
                                // here.
                                if (category == FlowAction.TARGET.MOVIE.target) {
                                    handler.goToVodDetails(collectionType, extraId)
                                } else if (category == FlowAction.TARGET.EPISODE.target) {
                                    handler.goToProgramDetails(collectionType, extraId)
                                } else {
                                    return@dispatch false
                                }
                            }
                        }
                    } else if (actionStr == FlowAction.ACTION.CONTROL.action) {
                        val command = action.firstSegment
                        // The query parameters as a Bundle, which may be null. Rewind and
                        // fast-forward receive an empty Bundle in that case.
                        var args: Bundle? = action.queryParams

                        // The control command is the first segment, compared exactly with each
                        // target.
                        if (TextUtils.equals(command, FlowAction.TARGET.PLAY_CONTROL.target)) {
                            return@dispatch handler.play()
                        } else if (TextUtils.equals(command, FlowAction.TARGET.PAUSE.target) || TextUtils.equals(command, FlowAction.TARGET.STOP.target)) {
                            // Pause or stop reaches the handler only outside fullscreen. In
                            // fullscreen it calls nothing and still counts as handled.
                            if (!dispatcher.isFullscreen()) {
                                return@dispatch handler.pause()
                            }
                        } else if (TextUtils.equals(command, FlowAction.TARGET.RESUME.target)) {
                            return@dispatch handler.resume()
                        } else if (TextUtils.equals(command, FlowAction.TARGET.REWIND.target)) {
                            // Rewind and fast-forward are the only commands that skip the player
                            // close above, so they reach a player that is still open.
                            return@dispatch handler.rewind(args ?: Bundle())

                        } else if (TextUtils.equals(command, FlowAction.TARGET.FAST_FORWARD.target)) {
                            return@dispatch handler.fastForward(args ?: Bundle())
                        } else if (TextUtils.equals(command, FlowAction.TARGET.START_OVER.target)) {
                            return@dispatch handler.startover()

                        } else if (TextUtils.equals(command, FlowAction.TARGET.GO_LIVE.target)) {
                            return@dispatch handler.goToLivePoint()

                        } else if (TextUtils.equals(command, FlowAction.TARGET.RECORD.target)) {
                            return@dispatch handler.record()

                        } else if (TextUtils.equals(command, FlowAction.TARGET.SKIPAD.target)) {
                            return@dispatch handler.skipAd()

                        } else if (TextUtils.equals(command, FlowAction.TARGET.TURN_ON_CC.target)) {
                            return@dispatch handler.enableCaptions()
                          } else if (TextUtils.equals(command, FlowAction.TARGET.TURN_OFF_CC.target)) {
                            return@dispatch handler.disableCaptions()

                        } else if (TextUtils.equals(command, FlowAction.TARGET.MUTE.target)) {
                            // Mute, unmute and the channel-surfing start and stop commands ignore
                            // any result and count as handled.
                            handler.mute()
                        } else if (TextUtils.equals(command, FlowAction.TARGET.UNMUTE.target)) {
                            handler.unmute()
                        } else if (TextUtils.equals(command, FlowAction.TARGET.NEXT.target)) {
                            return@dispatch handler.nextChannel()

                        } else if (TextUtils.equals(command, FlowAction.TARGET.PREVIOUS.target)) {
                            return@dispatch handler.previousChannel()
                        } else if (TextUtils.equals(command, FlowAction.TARGET.SCAN_START.target)) {
                            handler.startChannelSurfing()
                        } else if (TextUtils.equals(command, FlowAction.TARGET.SCAN_STOP.target)) {
                            handler.stopChannelSurfing()
                        } else {
                            // An unknown control command is not accepted.
                            return@dispatch false
                        }
                    } else if (actionStr == FlowAction.ACTION.EXTERNAL.action) {
                        val target = action.firstSegment
                        // External links accept only the Netflix and notification targets.
                        if (FlowAction.TARGET.NETFLIX.target == target) {
                            handler.launchNetflix()
                        } else if (FlowAction.TARGET.NOTIFICATION.target == target) {
                            handler.openNotifications()
                        } else {
                            return@dispatch false
                        }
                    } else {
                        // An unknown verb is not accepted.
                        return@dispatch false
                    }
                    // Reached only by branches that called a method without returning, so those
                    // links count as handled.
                    true
                }
                // Set for every admitted link, whether or not a branch accepted it. This happens
                // after any fullscreen player was closed.
                dispatcher.lastAction = action

                if (handled) {
                    return action
                }

                // Logged only for admitted links no branch accepted. Execution then continues to
                // the null return.
                EventHub.getInstance().error(logTag, "Deep-link Uri: $it was not handled")
            }

        }
        // Reached for a null uri, for a link outside the action path or TV content provider, and
        // for any admitted link no branch accepted.
        return null
    }
}
