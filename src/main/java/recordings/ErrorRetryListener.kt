/*
 * Adapts a recordings error for an ErrorAlert: retry reruns the error's retryAction, and cancel
 * does nothing.
 */
package recordings

import ui.alert.ErrorAlert
import com.symerex.client.connect.core.recording.RecordingsViewModel

class ErrorRetryListener(private val errorState: RecordingsViewModel.Error) : ErrorAlert.RetryListener {

    override fun onCancel() {
    }

    override fun onRetry() {
        errorState.retryAction.run()
    }
}
