/*
 * Exposes recording quota changes as LiveData. Construction subscribes to
 * RecordingManager.recordingChanges through an RxJava 1 bridge with buffering, and onCleared
 * unsubscribes so the stream stops holding this view model.
 */
package com.symerex.client.connect.tv

import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.RecordingManager
import app.connect.component.ConnectComponentImpl

class TVControllerViewModel: ViewModel() {

    val recordingQuota: androidx.lifecycle.MutableLiveData<QuotaChange> = androidx.lifecycle.MutableLiveData()
    private var quotaSubscription: rx.Subscription? = null

    /**
     * postValue hands values to the main thread; several changes posted before the main thread
     * runs collapse into the last one.
     */
    init {

        (AppManager.getDependencyProvider() as ConnectComponentImpl).getRecordingManager()
        if (quotaSubscription != null) {
            quotaSubscription!!.unsubscribe()
        }
        // Forward recording quota changes to the live data
        quotaSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingManager.recordingChanges, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
            .subscribe { quota: QuotaChange -> recordingQuota.postValue(quota) }
    }

    /**
     * Unsubscribing before super.onCleared stops posts to LiveData that no observer will read.
     */
    override fun onCleared() {
        quotaSubscription?.unsubscribe()
        quotaSubscription = null
        super.onCleared()
    }
}
