package callbacks

import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingListener

/** Kind 8: the subscription prompt of a recording action closed, so the action is reported cancelled. */
class RecordingViewCallback(
    val kind: Int,
    private val view: RecordingActionHandler,
    private val listener: RecordingListener?
) : Runnable {
    override fun run() {
        RecordingActionHandler.notifyCancelled(listener)
    }
}
