/*
 * Runs one of several small UI or navigation actions on a stored object, picked by an integer
 * code, so that each action can be posted as a Runnable. The constructor stores the target and the
 * code, and run casts the target to the type that code expects before calling into it. Most codes
 * are single calls, such as refreshing an adapter, requesting focus or invalidating a view. Code 7
 * does the most work: it routes a MainShellActivity either to a TV controller fragment or, on a
 * phone, to a deep link or the home screen, and then finishes the shell.
 */
package androidx.media3.exoplayer.hls

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.ui.PlayerView

import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.ActivityDelegateFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.deeplink.DeepLinkHandler
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.connect.mobile.playback.AudioOptionsActivity
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController
import app.deeplink.DeepLinkUrls
import modules.BaseModuleChildActivity
import movies2.RecordingDetailsFragment

/**
 * The target is stored untyped. A taskType paired with an object of the wrong type only fails when
 * run executes, as a ClassCastException from the cast in that branch.
 */
class n_2(
    val target: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            // Kinds 0-2 and 4 were library lambdas R8 merged in (media3 internals, material's
            // SearchView keyboard hiding); no call site here builds them.
            3 -> (target as PlayerView).invalidate()
            5 -> (target as TextView).requestFocus()
            6 -> (target as OOHModeCheckTask).taskComplete()
            // This branch reads and writes the static MainShellActivity.pendingLink, so its result
            // depends on earlier runs of the same branch.
            7 -> {
                val mainShellActivity = target as MainShellActivity
                if (AppManager.isTv()) {
                    var coreFragment: ActivityDelegateFragment? = null
                    try {
                        // The fragment is created by reflection. Any exception is logged and
                        // leaves coreFragment null, so nothing is attached, and the shell is not
                        // finished on this TV path.
                        coreFragment = TvControllerFragment::class.java.newInstance() as ActivityDelegateFragment
                    } catch (e: Exception) {
                        EventHub.getInstance().debug(mainShellActivity.logTag, "Failed to find tv controller class with exception $e")
                    }
                    coreFragment?.let { mainShellActivity.fragmentNavigator.attach(it) }
                } else {
                    val sessionId = SessionManager.getInstance().getSessionId()
                    // The session counts as new whenever the stored id differs. For example,
                    // stored "a" and current "b" give true, then "b" is saved, so a second run in
                    // the same session gives false.
                    val isNewSession = MainShellActivity.pendingLink != sessionId
                    MainShellActivity.pendingLink = sessionId
                    val deepLinkRouter = mainShellActivity.deepLinkRouter
                    val intent = mainShellActivity.intent
                    val deepLink = if (intent != null) DeepLinkHandler.getUri(intent) else null
                    var hasNonLmaoDeepLink = false
                    if (deepLink != null) {
                        // A link whose text contains the lmao_launch_target_app string keeps the
                        // flag false, so it falls through to the home route.
                        if (!deepLink.toString().contains(mainShellActivity.getString(R.string.lmao_launch_target_app))) {
                            hasNonLmaoDeepLink = true
                        }
                        // A link only the shell itself takes (the TV's /tv_home and /action links) has no
                        // phone screen: re-sent, it would start another shell. It counts as no deep link too.
                        if (Intent(Intent.ACTION_VIEW, deepLink).resolveActivity(mainShellActivity.packageManager)?.className == MainShellActivity::class.java.name) {
                            hasNonLmaoDeepLink = false
                        }
                    }
                    if (hasNonLmaoDeepLink) {
                        val deepLink2 = mainShellActivity.intent?.let { DeepLinkHandler.getUri(it) }
                        EventHub.getInstance().debug(deepLinkRouter.tag, "Dispatch deeplink for Mobile")
                        val deepLinkIntent = Intent("android.intent.action.VIEW", deepLink2)
                        // If no activity resolves the VIEW intent, the error is logged and nothing
                        // starts, but the shell still finishes below.
                        if (deepLinkIntent.resolveActivity(mainShellActivity.packageManager) != null) {
                            deepLinkIntent.addFlags(524288)
                            mainShellActivity.startActivity(deepLinkIntent)
                        } else {
                            EventHub.getInstance().error(deepLinkRouter.tag, "Failed to find activity for mobile deeplink: $deepLink2")
                        }
                    } else {
                        EventHub.getInstance().debug("DevDebug", "Starting Mobile Main Activity")
                        // Without a usable deep link, the home path is opened with extras that
                        // allow app launch and carry whether this is a new session.
                        val intentExtras = Intent()
                            .putExtra("allow_app_launch", true)
                            .putExtra("starting_for_new_session", isNewSession)
                        androidx.appcompat.widget.j_2.openDeepLink(mainShellActivity, DeepLinkUrls.homePath(), null, -1, intentExtras)
                    }
                    // On the phone path the shell finishes whichever branch ran, including when
                    // the deep link could not be resolved.
                    mainShellActivity.finish()
                }
            }
            8 -> {
                val epgFilterListFragment = target as EPGFilterListFragment
                epgFilterListFragment.progressBar.setVisibility(View.GONE)
                epgFilterListFragment.updateViewState()
            }
            9 -> (target as BaseModuleChildActivity).adapter.notifyDataSetChanged()
            10 -> (target as AudioOptionsActivity.AudioTrackAdapter).notifyDataSetChanged()
            11 -> {
                val mobilePlaybackFragment = target as MobilePlaybackFragment
                mobilePlaybackFragment.enterFullScreen()
                mobilePlaybackFragment.applyPlaybackMode()
            }
            12 -> {
                val data = target as ContentData
                // Navigation uses whatever activity AppManager reports as current, not one held
                // here, so the target only supplies the content data.
                DeepLinkUrls.navigateToContent(AppManager.getCurrentActivity(), data, null)
            }
            13 -> (target as RecordingDetailsFragment).focusDefaultView()
            14 -> {
                val multiviewChannelViewController = target as MultiviewChannelViewController
                // The footer is hidden only while the tutorial overlay has not been shown; once it
                // has, the footer is left as it is.
                if (!MultiViewFragment.TutorialState.overlayShown) {
                    multiviewChannelViewController.binding.footerBinding.root.setVisibility(View.GONE)
                }
            }
            else -> {
                // Every code not matched above lands here and expects a SimpleDraweeView, then
                // sets the default marketing image on it. That includes 0-2, 4, negative values
                // and values above 14.
                val simpleDraweeView = target as SimpleDraweeView
                simpleDraweeView.setImageResource(R.drawable.default_marketing_image)
            }
        }
    }
}
