package com.symerex.client.connect.tv.modules

import androidx.lifecycle.b0_2
import androidx.lifecycle.p_2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import app.connect.component.ConnectComponentImpl
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import tilelist.ModuleSection

/**
 * Outlives the fragment across configuration changes, keeping the recording subscription and last
 * loaded modules.
 */
class ModuleBaseViewModel(
    recordingManager: RecordingManager = (AppManager.appDependencies as ConnectComponentImpl).recordingManager
) : b0_2() {

    var recordingSubscription: Subscription? = subscribeToRecordingActions(recordingManager)
    val statusLiveData = p_2<String>()
    var modules: List<ModuleSection> = emptyList()

    public override fun onCleared() {
        // Releases the recording update subscription when the owner is finally destroyed.
        recordingSubscription?.unsubscribe()
        super.onCleared()
    }

    private fun subscribeToRecordingActions(recordingManager: RecordingManager): Subscription =
        androidx.appcompat.widget.j_2.x0(recordingManager.recordingUpdates)
            .m(AndroidSchedulers.mainThread())
            .p { statusLiveData.i("") }
}
