/*
 * Routes each value from an observed source to one screen, picked by the fixed caseId, so one
 * instance serves a single case for its whole life. Every branch casts both target and value to
 * the types its case expects, so a mismatched pairing fails at the first change. Cases 0 to 4
 * rebuild the main tabs from menu items, react to an out-of-home playback permission flag, report
 * a failed profile switch, toast a recordings download status and warn about a recording quota
 * downgrade. Any other caseId refreshes the recording settings rows. The tab case stores its
 * config in the activity's tabAdapter, and the download case stamps
 * RecordingsViewModel.lastRefreshTime.
 */
package com.symerex.client.connect.mobile

import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import ui.alert.ErrorAlert
import app.dialog.DialogClickListener
import app.dialog.SimpleAlertDialog
import app.errors.ErrorCodeBuilder
import app.filter.TabConfig
import app.filter.TabConfig.TabSpec
import app.screens.dispatch.ProfileActionTask
import com.fortcollins.tv.platform.R
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.payload.MediaStats
import com.symerex.client.connect.core.menu.MenuItem
import com.symerex.client.connect.core.profile.ProfileSwitchError
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.QuotaChangeType
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.util.TabsHelper
import com.symerex.client.connect.tv.QuotaDowngradeListener
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.modules.ModuleBaseFragment
import com.symerex.client.connect.tv.modules.SectionsSubscriber
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import rx.android.schedulers.AndroidSchedulers

/**
 * Observer that hands each change to one of several screens, chosen by [caseId].
 */
class CaseDispatchObserver(
    @JvmField val target: Any?,
    @JvmField val caseId: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (caseId) {
            // Case 0 expects a list of MenuItem; every change builds a new TabConfig and pager
            // adapter from scratch.
            0 -> (target as MainActivity).apply {
                EventHub.getInstance().debug("MainActivity", "Menu items updated!")
                val context = applicationContext
                val tabSpecs = ArrayList<TabSpec>()
                // Tabs keep the menu order, and an id repeated in the list yields one tab per
                // occurrence.
                for (item in value as List<MenuItem>) {
                    val resources = context.resources
                    // Maps each known menu id to its tab.
                    val tabSpec: TabSpec? = when (item.id) {
                        "movies" -> TabSpec(
                            resources.getString(R.string.movies_tab_class), "movies_menu", "accessibility_movies_menu",
                            resources.getString(R.string.path_movies), R.id.movies_tab, 2131231213,
                            resources.getString(R.string.new_path_movies))
                        "dvr" -> TabSpec(
                            resources.getString(R.string.dvr_tab_class), "dvr_menu", "accessibility_dvr_menu",
                            resources.getString(R.string.path_dvr), R.id.dvr_tab, 2131231195,
                            resources.getString(R.string.new_path_dvr))
                        "home" -> TabSpec(
                            resources.getString(R.string.home_tab_class), "home_menu", "accessibility_home_menu",
                            resources.getString(R.string.path_home), R.id.home_tab, 2131231203,
                            resources.getString(R.string.new_path_home))
                        "guide" -> TabSpec(
                            resources.getString(R.string.live_guide_tab_class), "guide_menu", "accessibility_guide_menu",
                            resources.getString(R.string.path_live), R.id.live_guide_tab, 2131231200,
                            resources.getString(R.string.new_path_live))
                        "shows" -> TabSpec(
                            resources.getString(R.string.shows_tab_class), "shows_menu", "accessibility_shows_menu",
                            resources.getString(R.string.path_shows), R.id.shows_tab, 2131231233,
                            resources.getString(R.string.new_path_shows))
                        else -> null
                    }
                    if (tabSpec != null) {
                        // Any casing of "icon" marks the tab selected, so "ICON" gives true, while
                        // a null or any other display element gives false.
                        tabSpec.selected = "icon".equals(item.display_element, ignoreCase = true)
                        tabSpecs.add(tabSpec)
                        continue
                    }
                    // Ids outside the five mapped ones add no tab and are only logged.
                    EventHub.getInstance().debug("FragmentTabsComponent", "Ignoring Menu ID: " + item.id)
                }
                val config = TabConfig<BaseTabFragment>(context, tabSpecs)
                // The same config is stored on the activity, handed to the pager adapter and used
                // to build the tab views, so all three share one tab order.
                tabAdapter = config
                val adapter = DeepLinkPagerAdapter(this, supportFragmentManager, config)
                // contentPager and tabLayout must already be set when the first menu arrives,
                // since the non-null assertions throw otherwise.
                contentPager!!.adapter = adapter
                TabsHelper.setupTabs(R.layout.tab_item, contentPager!!, tabLayout!!, config)
                val tabs = tabLayout
                if (tabs != null) {
                    tabs.tabMode = 0
                    // Zero specs mean unspecified with no size, so the measured width is what the
                    // tabs want unconstrained in the mode set just above.
                    tabs.measure(0, 0)
                    val measuredWidth = tabs.measuredWidth
                    // Tablets compare against the longer screen side and phones against the
                    // shorter one; on a 1080x2340 phone the limit is 1080, so tabs measuring 900
                    // pixels are stretched to full width while 1200 keep the first mode.
                    val metrics = DisplayMetrics()
                    (getSystemService("window") as WindowManager).defaultDisplay.getMetrics(metrics)
                    // Stretch the tabs when they fit within the screen width.
                    if (measuredWidth < (if (AppManager.isTablet()) Math.max(metrics.widthPixels, metrics.heightPixels)
                            else Math.min(metrics.widthPixels, metrics.heightPixels))) {
                        tabs.tabMode = 1
                        tabs.tabGravity = 0
                        val layoutParams = tabs.layoutParams
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        tabs.layoutParams = layoutParams
                    }
                }
            }
            // Case 1 expects a Boolean; true, or content for which isPostRollAllowed is false,
            // leaves playback untouched, and content is null when there is no playback item.
            1 -> (target as MobilePlaybackFragment).apply playback@{
                val isAllowed = value as Boolean
                val content: ContentData? = getPlaybackItem()?.primaryContent

                if (!isAllowed && isPostRollAllowed(content)) {
                    // Playback of the current content is not allowed out of home.
                    val eventHub = EventHub.getInstance()
                    // The end reason is recorded before the controller stops, tagging this stop as
                    // a system interruption.
                    eventHub.mediaStats.setEndReason(
                        MediaStats.EndReason.SYSTEM_INTERRUPT, "outofhome_restrictions")
                    stopPlaybackController()

                    with(profileManager) {
                        // A null restriction flag counts as unrestricted and leads to the generic
                        // out-of-home dialog instead.
                        if (isUserRestrictedInOOH == true) {
                            showNoOutOfHomeRightAlert()
                        } else {
                            SimpleAlertDialog.SimpleAlertBuilder().apply {
                                titleId = R.string.out_of_home_alert_title
                                messageId = R.string.out_of_home_alert_message
                                code = ErrorCodeBuilder("MED").apply {
                                    subcode = 22
                                }.describe()
                                dismissListener = DialogClickListener(this@playback, 1)
                                showWithoutActivity()
                            }
                        }
                    }
                }
            }
            // Case 2 expects a ProfileSwitchError; items are made clickable again and the progress
            // view hidden before the alert, so the screen is usable whether the user retries or
            // cancels.
            2 -> (target as ProfileActivity).apply {
                val profileError = value as ProfileSwitchError
                val profileId = profileError.profileId
                setItemsClickable(true)
                progressView!!.visibility = View.INVISIBLE
                val error = profileError.error
                val diagnosticCode = RestUtil.diagnosticCode(error)
                // With no diagnostic code the alert carries an empty code; otherwise a NET code
                // with that subcode is built and the error is recorded on the builder.
                val code = if (diagnosticCode == null) {
                    ""
                } else {
                    ErrorCodeBuilder("NET").apply {
                        subcode = diagnosticCode
                        recordError(error)
                    }.describe()
                }
                val alertBuilder = ErrorAlert.Builder("Profile selection error: $error")
                alertBuilder.setCode(code)
                // Retry reruns the action for the same profile id that failed, and cancel does
                // nothing.
                val retryTask = ProfileActionTask(0, this, profileId)
                alertBuilder.setRetryListener(object : ErrorAlert.RetryListener {
                    override fun onRetry() = retryTask.call()

                    override fun onCancel() {}
                })
                alertBuilder.showIn(this)
            }
            // Case 3 expects a status string; only "in_progress" and "error" show a long toast,
            // and any other status returns from onChanged with no toast and no new refresh time.
            3 -> (target as ManageRecordingsFragment).apply {
                val downloadStatus = value as String
                val errorText = when (downloadStatus) {
                    "in_progress" -> appComponent.getResolvedString(R.string.has_more_recordings_data)
                    "error" -> appComponent.getResolvedString(R.string.recordings_data_fetch_error)
                    else -> return
                }
                ToastHelper.show(
                    requireContext(), errorText,
                    ToastHelper.Duration.LONG
                )
                // The refresh time is stamped only after a toast has been shown.
                RecordingsViewModel.lastRefreshTime = TimeUtils.getCurrentTimeMillis()
            }

            // Case 4 expects a QuotaChange; nothing happens unless the quota type differs from the
            // previous one.
            4 -> (target as TvControllerFragment).apply {
                val quotaChange = value as QuotaChange
                val newQuotaType: QuotaType = quotaChange.quotaType
                var messageId: Int = 0
                val isinRecordingSettingScreen: Boolean =
                    fragmentNavigator.currentFragment is RecordingSettingsFragment

                if (quotaChange.quotaType != quotaChange.previousType) {
                    // Show a message when the user is on the recording settings screen or has no recording quota left.
                    if (quotaChange.changeType === QuotaChangeType.DOWNGRADE && (isinRecordingSettingScreen || newQuotaType === QuotaType.ZERO)) {
                        // A downgrade to ZERO shows the no-subscription message on any screen; a
                        // downgrade to another type shows the new-subscription message only on the
                        // recording settings screen; other change types show nothing.
                        if (newQuotaType === QuotaType.ZERO) {
                            messageId = R.string.no_ndvr_subscription_downgrade_detected
                        } else {
                            messageId = R.string.new_ndvr_subscription_downgrade_detected
                        }
                        val simpleAlertBuilder: SimpleAlertDialog.SimpleAlertBuilder = SimpleAlertDialog.SimpleAlertBuilder()
                        // The text is resolved through the network config of the app dependencies,
                        // which must be a ConnectComponentImpl for this cast to succeed.
                        simpleAlertBuilder.message = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(messageId)
                        simpleAlertBuilder.hasTitle = true
                        // The listener is told whether the alert appeared on the recording
                        // settings screen.
                        simpleAlertBuilder.dismissListener = QuotaDowngradeListener(this, isinRecordingSettingScreen)

                        simpleAlertBuilder.showWithoutActivity()
                    }
                }

            }

            // Case 5 (ModuleBaseFragment asset load) has no call site; it is kept in CaseDispatchObserverDetachedRoles.kt.
            else -> (target as RecordingSettingsFragment).apply {
                // Any caseId outside 0 to 4 lands here; the value is ignored and rows are
                // repopulated only while tab 1 is selected.
                if (tabPresenter.selectedTab == 1) {
                    populateRows(1)
                }
            }
        }
    }
}
