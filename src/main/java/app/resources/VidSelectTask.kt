/*
 * Runs the vid-selection step of a task sequence. It listens for a local "vid-select-event"
 * broadcast, opens the vid-selection screen through a deep-link URL, and reports itself complete
 * when that broadcast arrives. isCompleted reports completion without any selection when the
 * multi-vid feature flag is off or a vid is already saved. onFinished drops the receiver that
 * execute registered.
 */
package app.resources

import app.activitylaunch.ActivityLauncher
import app.activitylaunch.DefaultActivityLauncher
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import app.deeplink.DeepLinkUrls

class VidSelectTask(
        activity: Activity,
        private val localBroadcastManager: LocalBroadcastManager,
        navigator: DefaultActivityLauncher,
        val vidManager: VidManager,
) : SequencerTask(activity.applicationContext) {

    private var receiver: VidSelectReceiver? = null
    private val navigator: ActivityLauncher = navigator

    override fun execute() {
        receiver = VidSelectReceiver()
        val intentFilter = IntentFilter("vid-select-event")
        // The receiver is registered before the screen is launched, so a broadcast sent from that
        // screen cannot arrive unheard. onFinished unregisters it.
        localBroadcastManager.registerReceiver(receiver!!, intentFilter)

        val context = DeepLinkUrls.appContext
        val vidSelectionUrl = ( DeepLinkUrls.baseUrl()
                + context.getString(R.string.path_vid_selection)
                + "?isDeepLink=false" )

        navigator.launch(vidSelectionUrl, -1, null)

    }

    override fun isCompleted(): Boolean {
        if(!FeatureFlags.enableMultiVid) {
            return true
        }

        // Reads the same "is_vid_selected" preference that VidManager.saveSelectedVid sets and
        // VidManager.reset clears.
        return AppPreferences.getInstance().prefs.getBoolean("is_vid_selected", false)
    }

    override fun onFinished() {
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver!!)
        }
        receiver = null
    }

    inner class VidSelectReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Emits true so subscribers learn that a choice was made, then ends the task. The
            // intent's contents are not read.
            vidManager.selectionSubject.onNext(true)
            taskComplete()
        }
    }
}
