/*
 * Handles observer callbacks for four screens, choosing a branch by the type fixed at construction
 * and casting target and data to that screen's types. A target or data value of the wrong type
 * throws ClassCastException at the first cast. Type 0 completes profile selection and type 1 warns
 * about a recording quota downgrade. Type 2 reloads featured modules for a set of keys, and any
 * other value refreshes the recording settings usage row.
 */
package app.screens.dispatch

import android.view.View
import androidx.lifecycle.Observer
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.FeatureTask
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.QuotaChangeType
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.connect.mobile.tablet.FeaturedSubscriber
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment
import com.symerex.client.rest.data.Profile
import app.connect.component.ConnectComponentImpl
import app.dialog.DismissActionHandler
import app.dialog.SimpleAlertDialog
import com.symerex.client.util.StringUtils
import java.util.HashSet

// One observer class shared by several screens; type selects which screen's handler runs.
class ScreenResultDispatcher(
        val target: Any,
        val type: Int
) : Observer<Any?> {

    override fun onChanged(data: Any?) {
        when (type) {
            0 -> {
                val activity = target as ProfileActivity
                val profile = data as Profile?
                (AppManager.appDependencies as ConnectComponentImpl)
                        .profileManager
                        .clearLastLoggedInProfile()
                // The last logged-in profile is first cleared on the component's manager and then
                // set through the static ProfileManager call.
                ProfileManager.setLastLoggedInProfile()
                activity.progressView?.visibility = View.INVISIBLE
                (AppManager.appDependencies as ConnectComponentImpl)
                        .profileManager
                        .setProfileSelected(true)
                // The UI is restored and the profile is marked as selected before the activity
                // finishes.
                activity.setItemsClickable(true)
                activity.finish()
            }
            1 -> {
                val fragment = target as ManageRecordingsFragment
                val quotaChange = data as QuotaChange
                // Only a downgrade to a non-zero quota shows the dialog; an upgrade, or a
                // downgrade to QuotaType.ZERO, shows nothing.
                if (quotaChange.quotaChangeType == QuotaChangeType.DOWNGRADE && quotaChange.newQuotaType != QuotaType.ZERO) {
                    val builder = SimpleAlertDialog.SimpleAlertBuilder()
                    builder.messageId = R.string.new_ndvr_subscription_downgrade_detected
                    builder.positiveButtonTextId = R.string.ok
                    // The dismissal goes to DismissActionHandler with code 3 for this fragment,
                    // and the dialog is not cancelable, so it closes through its button.
                    builder.dismissListener = DismissActionHandler(fragment, 3)
                    builder.cancelable = false
                    builder.showWithoutActivity()
                }
            }
            2 -> {
                val fragment = target as FeaturedFragment
                val stringMKs = data as HashSet<String>?
                if (fragment.recyclerView != null && StringUtils.isNotEmpty(stringMKs)) {
                    // Saves the layout manager state before any reload starts; the !! throws if
                    // the recycler view has no layout manager.
                    fragment.savedLayoutState = fragment.recyclerView.layoutManager!!.onSaveInstanceState()
                    val stringsMks = stringMKs!!.toTypedArray()
                    // A new load starts only when there is no subscription or the previous one has
                    // unsubscribed, so emissions that arrive during a load start nothing new.
                    if (fragment.loadSubscription == null || fragment.loadSubscription.isUnsubscribed) {
                        fragment.progressBar.visibility = View.VISIBLE
                        fragment.visible = false
                        // The keys are spread as varargs into loadModules, and the results are
                        // observed on the main thread by a FeaturedSubscriber.
                        val listObservable = fragment.moduleModel.loadModules(*stringsMks)
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        val featureTask = FeatureTask(fragment, 3)
                        // FeatureTask with code 3 runs when this subscription is unsubscribed.
                        fragment.loadSubscription = listObservable.doOnUnsubscribe(featureTask)
                                .subscribe(FeaturedSubscriber(fragment))
                    }
                }
            }
            else -> {
                val fragment = target as RecordingSettingsFragment
                val usage = data as RecordingUsageFormatter
                val presenter = fragment.tabPresenter
                presenter.recordingsModel = usage
                // Only position 0 is marked as changed, so just the first row rebinds with the
                // usage now set on the presenter.
                fragment.rowsAdapter.notifyItemRangeChanged(0, 1)
            }
        }
    }
}
