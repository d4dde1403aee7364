/*
 * Routes clicks from many unrelated screens through one View.OnClickListener, choosing the
 * behavior by actionId and casting target to the type that behavior expects. Each case reads or
 * changes state on its target and then navigates, opens a dialog or deep link, logs an event, or
 * controls playback. The caller must pair actionId with the right target type, because a
 * mismatched pair fails with a ClassCastException at the cast in onClick. Any actionId outside 0
 * through 14, including negative ones, falls into the privacy menu branch.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.adobe.mobile.Analytics
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreBaseActivity
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeStartedEvent
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.connect.mobile.ContentAdapter
import com.symerex.client.connect.mobile.ForceUpgradeActivity
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment
import com.symerex.client.connect.mobile.playback.AudioOptionsActivity
import com.symerex.client.connect.mobile.playback.FullScreenPlaybackControlsView
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.settings.DnsFragment
import com.symerex.client.connect.mobile.settings.TermsOfServiceAgreementFragment
import com.symerex.client.connect.mobile.util.ContentInfoOverlay
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.settings.legal.DNSFragment
import com.symerex.client.connect.tv.settings.legal.LegalMenuFragment
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import about.AboutNielsenFragment
import alert.EanAlertRenderer
import alert.EasAlertService
import alert.PlaybackStartTask
import app.connect.component.ConnectComponentImpl as ConnectComponent
import app.deeplink.DeepLinkUrls
import movies2.RecordingDetailsFragment
import app.dialog.AlertBuilder
import app.dialog.DismissHandler
import app.dialog.MobiAlert
import app.dialog.SimpleAlertDialog
import nielsen.bridge.NielsenManager
import app.parental2.ChangePinDialog
import app.tv.privacy.PrivacyMenuFragment
import search.RecentSearchAdapter
import app.terms.TermsOfServiceFragment
import viewership.ViewershipSettingsFragment

class SeriesOptionsClickListener(val target: Any, val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            // SeriesOptionsPresenter.bindView uses this case for its options view and pairs it
            // with a SeriesRecordingOptionsPresenter.
            0 -> {
                (target as SeriesRecordingOptionsPresenter).navigator.showContent()
            }
            1 -> {
                // Forwards the click to the alert's own click listener as the negative button; if
                // the alert has no listener, the click is ignored.
                val alert = target as MobiAlert
                alert.clickListener?.onClick(alert, DialogInterface.BUTTON_NEGATIVE)
            }
            2 -> {
                val adapter = target as ContentAdapter
                // A null tag ignores the click. Otherwise the tag is read as the adapter position:
                // a tag of "3" selects item 3, while a tag that does not parse as an integer
                // leaves position at 0, so the first item is used.
                if (view.tag != null) {
                    val tag = view.tag.toString()
                    var position = 0
                    try {
                        position = Integer.parseInt(tag)
                    } catch (e: Exception) {
                    }
                    // The item is selected and its details link is opened only when the item
                    // exists and has a contentId.
                    val item = adapter.getItem(position) as ContentData?
                    if (item != null && item.contentId != null) {
                        adapter.onItemSelected(position, item)
                        androidx.appcompat.widget.j_2.openDeepLink(adapter.context as Activity,
                                DeepLinkUrls.detailsPath(item, null, false), null, 39324, null)
                    }
                }
            }
            3 -> {
                val activity = target as ForceUpgradeActivity
                val preferences = AppPreferences.getInstance()
                // The upgrade is launched first, so storing the start time and logging the upgrade
                // event run only after the launch call returns.
                UpgradeManager.getInstance().launchUpgradeAndExit(activity)
                val timestamp = TimeUtils.currentTimeMillis()
                val editor = preferences.editor
                editor.putLong("app_upgrade_start_timestamp", timestamp)
                editor.apply()
                val version = preferences.getLastLaunchedVersion()
                // A last launched version of "UNKNOWN" becomes an empty upgrade source, and any
                // other value is used as it is. The same source is then passed to the upgrade
                // info.
                activity.upgradeSource = if (version == "UNKNOWN") "" else version
                EventHub.getInstance().upgradeInfo
                        .update(DeviceUtils.getAppVersion(activity.applicationContext), activity.upgradeSource, null, true)
                EventHub.getInstance().logEvent(AppUpgradeStartedEvent())
            }
            4 -> {
                val activity = target as CoreBaseActivity
                // Opens the privacy policy URL, resolved from the network config, in a web view
                // titled with the privacy policy string. It then records the screen under the same
                // name in both Adobe Analytics and EventHub.
                DeepLinkUrls.openWebView(activity, (AppManager.appDependencies as ConnectComponent).networkConfig.getResolvedString(R.string.privacy_policy_link_url),
                        activity.getString(R.string.privacy_policy), false)
                Analytics.trackState("OBE/Privacy Policy", null)
                EventHub.getInstance().logEvent(ViewedScreenEvent("OBE/Privacy Policy"))
            }
            5 -> {
                val fragment = target as ParentalControlOptionFragment
                val activity = fragment.activity
                // requireActivity throws if the fragment is not attached, so the PIN dialog is
                // built only for an attached fragment.
                ContentInfoOverlay.INSTANCE.showDialog(ChangePinDialog(fragment.requireActivity()))
            }
            6 -> {
                (target as AudioOptionsActivity).cancel()
            }
            7 -> {
                val controlsView = target as FullScreenPlaybackControlsView
                // When a listener is attached, every click here first asks the playback fragment
                // to schedule hiding the controls, and only then acts on the button pressed.
                val playbackControlsListener = controlsView.playbackControlsListener
                if (playbackControlsListener != null) {
                    (playbackControlsListener as MobilePlaybackFragment).scheduleHideControls()
                }
                val id = view.id
                if (id == R.id.playback_btn_playpause) {
                    controlsView.togglePlayPause()
                } else if (id == R.id.playback_btn_forward) {
                    controlsView.startFastForward()
                } else if (id == R.id.playback_btn_rewind) {
                    controlsView.startRewind()
                } else if (id != R.id.playback_btn_skip) {
                    if (id == R.id.playback_btn_audio_options) {
                        val context = controlsView.context
                        val audioModel = controlsView.audioModel
                        val presenter = controlsView.audioTrackPresenter
                        val controller = controlsView.mediaPlaybackController
                        // The audio track presenter must be non-null here; if it is null, the code
                        // throws before the dialog is shown.
                        ContentInfoOverlay.INSTANCE.showDialog(AudioOptionsActivity(context, audioModel, presenter!!, controller))
                        Analytics.trackState("Subtitle/Audio Options", null)
                    } else if (id == R.id.back_btn) {
                        val listener = controlsView.playbackControlsListener
                        if (listener != null) {
                            (listener as MobilePlaybackFragment).handleBackPressed()
                        }
                    } else if (id == R.id.playback_btn_details) {
                        val listener = controlsView.playbackControlsListener
                        if (listener != null) {
                            val fragment = listener as MobilePlaybackFragment
                            // Playback is paused before the content is looked up, and it stays
                            // paused even when no playback item or content is found.
                            fragment.pausePlayback()
                            val media = fragment.getPlaybackItem()
                            if (media != null) {
                                val mediaType = media.mediaType
                                // Content is chosen in order: recordingContent for a recording,
                                // otherwise primaryContent, and liveContent if that is null. If
                                // all three are null, nothing more happens.
                                var content: ContentData? = if (mediaType == MEDIA_TYPE.RECORDING) {
                                    media.recordingContent
                                } else {
                                    media.primaryContent
                                }
                                if (content == null) {
                                    content = media.liveContent
                                }
                                if (content != null) {
                                    // For a recording, a local broadcast with the
                                    // CLOSE_SERIES_RECORDING_LIST action goes out before the
                                    // content is posted to the main thread.
                                    if (mediaType == MEDIA_TYPE.RECORDING) {
                                        val intent = Intent("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST")
                                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent)
                                    }
                                    Handler(Looper.getMainLooper())
                                            .post(androidx.media3.exoplayer.hls.n_2(content, 12))
                                }
                            }
                        }
                    } else if (id == R.id.playback_btn_next_episode) {
                        val listener = controlsView.playbackControlsListener
                        if (listener != null) {
                            val fragment = listener as MobilePlaybackFragment
                            // getPlaybackItem must return a value here, or the !! throws.
                            fragment.playNextEpisode(fragment.getPlaybackItem()!!)
                        }
                    }
                }
            }
            8 -> {
                val fragment = target as MobilePlaybackFragment
                // Only inline playback reacts, and in any other mode the click is ignored. The
                // fragment must also be attached to an activity, or the !! throws.
                if (fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.INLINE) {
                    fragment.activity!!.runOnUiThread(androidx.media3.exoplayer.hls.n_2(fragment, 11))
                }
            }
            9 -> {
                val fragment = target as DnsFragment
                val activity = fragment.activity
                // The link is the deep link base URL, then the DNS path string, then the fixed
                // query isDeepLink=false.
                androidx.appcompat.widget.j_2.openDeepLink(activity,
                        DeepLinkUrls.baseUrl() + DeepLinkUrls.appContext.getString(R.string.path_dns_link) + "?isDeepLink=false")
            }
            10 -> {
                val fragment = target as TermsOfServiceAgreementFragment
                androidx.appcompat.widget.j_2.openDeepLink(fragment.activity, DeepLinkUrls.termsOfServicePath())
            }
            11 -> {
                val renderer = target as EanAlertRenderer
                EventHub.getInstance().debug("EANAlertRenderer", "Start Force Tuned Channel")
                // Sets the shared force tune flag in EasAlertService before playback of the
                // renderer's current channel is posted to the main thread with the service's force
                // tune controller.
                EasAlertService.forceTuneStarted = true
                val tuneController = EasAlertService.forceTuneController
                val channel = renderer.currentChannel
                Handler(Looper.getMainLooper()).post(PlaybackStartTask(tuneController, channel))
                // If a dismiss timer exists, it is disposed and the field is then cleared. With no
                // timer set, only the clearing happens.
                val disposable = renderer.dismissTimer
                if (disposable != null) {
                    disposable.dispose()
                }
                renderer.dismissTimer = null
            }
            12 -> {
                val fragment = target as RecordingDetailsFragment
                val navigator = fragment.uiFragmentInterface
                val data = fragment.content
                (navigator as FragmentNavigator).pushContent(data, null)
            }
            13 -> {
                val adapter = target as RecentSearchAdapter
                // The clicked view must be a TextView, and its current text becomes the query
                // passed to the adapter's recent search listener.
                val query = (view as TextView).text.toString()
                adapter.recentSearchListener.onSearchQuery(query)
            }
            14 -> {
                val fragment = target as LegalMenuFragment
                // 65536: accessibility focus cleared
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                // The clicked view's id is stored on the fragment for every click, before any
                // option is matched.
                fragment.focusedViewId = view.id
                val legalView = fragment.legalView
                // Options are matched by identity against the legal view's option views. A view
                // that matches none only has its focus cleared and its id recorded.
                if (view === legalView.tvLegalMenuOptionDns) {
                    (fragment.uiFragmentInterface as FragmentNavigator).pushUIFragment(DNSFragment(), true)
                } else if (view === legalView.tvLegalMenuOptionPrivacyCenter) {
                    fragment.openScreen("screen_privacy_center")
                } else if (view === legalView.tvLegalMenuOptionPrivacyPolicyText) {
                    fragment.openScreen("screen_privacy_policy")
                } else if (view === legalView.tvLegalMenuOptionTermsCondition) {
                    (fragment.uiFragmentInterface as FragmentNavigator).pushUIFragment(TermsOfServiceFragment(), true)
                } else if (view === legalView.tvLegalMenuOptionAccessibilityStatement) {
                    fragment.openScreen("screen_accessibility_statement")
                } else if (view === legalView.tvLegalMenuOptionAboutNielsen) {
                    val text = (AppManager.appDependencies as ConnectComponent).networkConfig
                            .getResolvedString(R.string.about_nielsen_text)
                    // About Nielsen has three outcomes. Non-empty text from the network config
                    // opens the measurement screen. Otherwise a valid opt-out URL from
                    // NielsenManager opens AboutNielsenFragment. Otherwise a cancelable alert
                    // titled About Nielsen shows the message "Invalid URL".
                    if (text.length > 0) {
                        fragment.openScreen("screen_about_nielsen_measurement")
                    } else {
                        val optOutUrl = NielsenManager.getOptOutUrl()
                        if (StringUtils.isValidUrl(optOutUrl)) {
                            (fragment.uiFragmentInterface as FragmentNavigator).pushUIFragment(AboutNielsenFragment(), true)
                        } else {
                            val builder: AlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
                            builder.titleId = R.string.about_nielsen
                            builder.message = "Invalid URL"
                            builder.cancelable = true
                            builder.dismissListener = DismissHandler(fragment, 2)
                            builder.showWithoutActivity()
                        }
                    }
                }
            }
            else -> {
                val fragment = target as PrivacyMenuFragment
                val settingsFragment = ViewershipSettingsFragment()
                val settings = fragment.viewershipSettings
                // The privacy fragment's viewership settings are copied only when they are not
                // null; otherwise the new fragment's property is left as constructed.
                if (settings != null) {
                    settingsFragment.viewershipSettings = settings
                }
                (fragment.uiFragmentInterface as FragmentNavigator).pushUIFragment(settingsFragment, true)
            }
        }
    }
}
