/*
 * Keeps screen state that outlives the fragment's view: it subscribes to recording updates on
 * construction and posts to statusLiveData on each one. The fragment also posts after every load
 * and stores the loaded sections in `modules`. onCleared releases the subscription.
 */
package com.symerex.client.connect.tv.modules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import app.connect.component.ConnectComponentImpl
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import tilelist.ModuleSection

class ModuleBaseViewModel(
    recordingManager: RecordingManager = (AppManager.appDependencies as ConnectComponentImpl).recordingManager
) : ViewModel() {

    /**
     * Subscribed during construction, so updates are relayed for the whole life of the view model.
     */
    var recordingSubscription: Subscription? = subscribeToRecordingActions(recordingManager)
    val statusLiveData = MutableLiveData<String>()
    var modules: List<ModuleSection> = emptyList()

    public override fun onCleared() {
        recordingSubscription?.unsubscribe()
        super.onCleared()
    }

    /**
     * Converts the RxJava 3 updates to an RxJava 1 Observable that buffers under backpressure and
     * delivers on the main thread. Only the notification matters, so an empty string is posted.
     */
    private fun subscribeToRecordingActions(recordingManager: RecordingManager): Subscription =
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(recordingManager.recordingUpdates(), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { statusLiveData.postValue("") }
}
