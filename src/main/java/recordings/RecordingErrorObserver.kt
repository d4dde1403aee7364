/*
 * A LiveData observer for recordings error signals whose kind selects the fragment type and the
 * value's meaning. Kind 0 shows a long toast on a management screen when an upgrade flag is true.
 * Kind 1 shows a scheduled list's empty state on any error. Other kinds raise an ErrorAlert on a
 * recording-settings screen, and its retry reruns the error's action. Pairing a kind with the
 * wrong fragment or value type throws on the first change.
 */
package recordings

import ui.alert.ErrorAlert
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.recordings.screens.ScheduledFragment
import com.symerex.client.connect.tv.settings.recording.RecordingSettingsFragment

class RecordingErrorObserver(private val fragment: Fragment,
                             private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val manageFragment = fragment as ManageRecordingsFragment
                val upgradeDetected = value as Boolean?
                if (upgradeDetected != null && upgradeDetected) {
                    val context = manageFragment.requireContext()
                    val message = (com.symerex.client.connect.core.AppManager.appDependencies as app.connect.component.ConnectComponentImpl).networkConfig.getResolvedString(R.string.new_ndvr_subscription_upgrade_detected)
                    ToastHelper.showMessage(context, message, ToastHelper.Duration.LONG, 24)
                }
            }
            1 -> {
                val scheduledFragment = fragment as ScheduledFragment
                val errorState = value as RecordingsViewModel.Error?
                if (errorState != null) {
                    // A null error is ignored; a later null does not hide the empty state.
                    scheduledFragment.holder?.showEmptyState()
                }
            }
            else -> {
                val settingsFragment = fragment as RecordingSettingsFragment
                val errorState = value as RecordingsViewModel.Error?
                if (errorState != null) {
                    // The alert text embeds the throwable's string form. checkNetworkError
                    // receives the fragment's context, which is null while the fragment is
                    // detached.
                    val builder = ErrorAlert.Builder("Manage recordings: load all recordings error: ${errorState.throwable}")
                    builder.setRetryListener(ErrorRetryListener(errorState))
                    builder.checkNetworkError(settingsFragment.context)
                    builder.showWithoutActivity()
                }
            }
        }
    }
}
