/*
 * Passes a loaded recording list to the view. When sorting is not enabled here, it first sorts the
 * list in place with the untitled comparator and shows the model's recorded summary. It then
 * always sets refreshing from the model.
 */
package com.symerex.client.connect.mobile.recordings

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import java.util.Collections
import app.sort.SortComparator

class RecordingListPresenter(val sortEnabled: Boolean,
                             val view: RecordingsView) {

    /**
     * Must be assigned before showContentList, which reads it on every call.
     */
    lateinit var model: SeriesRecordingHelper
    var subscription: io.reactivex.rxjava3.disposables.Disposable? = null

    fun showContentList(contentList: List<ContentData>?) {
        if (!sortEnabled) {
            if (StringUtils.isNotEmpty(contentList)) {
                Collections.sort(contentList, SortComparator.UNTITLED)
            }

            view.showMessage(model.recordedSummary);
        }
        view.onRecordingsLoaded(contentList)
        view.setRefreshing(model.isRecorded)
    }
}
