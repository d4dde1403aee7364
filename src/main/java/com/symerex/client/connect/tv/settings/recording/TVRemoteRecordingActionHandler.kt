package com.symerex.client.connect.tv.settings.recording

import android.content.Context
import app.connect.component.ConnectComponentImpl
import app.mainmenu.ActivityHost
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.PlaybackCallbacks
import rx.schedulers.Schedulers

/**
 * Recording action handler for remote recording; it resolves the content first and then routes the
 * action through the base class.
 */
class TVRemoteRecordingActionHandler(
        context: Context,
        uiFragmentInterface: ActivityHost,
        uiActionHandler: PlaybackCallbacks)
    : TVRecordingManagerWrapper(context, uiFragmentInterface, uiActionHandler) {

    /**
     * Set when a resolve starts and cleared when the resolve fails or by dispose, which
     * RemoteRecordingListener runs once the action ends, so only one action runs at a time.
     */
    var inProgress = false
    var resolveSubscription: rx.Subscription? = null

    init {
        mode = 5
    }

    /**
     * Resolves the content data and then handles the recording action for it.
     * Only one resolve runs at a time.
     */
    fun resolveAndHandleRecordingAction(contentData: ContentData, recordActionCallback: RecordingListener?) {
        if (FeatureFlags.enableRecordings && !inProgress) {
            inProgress = true
            // Drops any earlier resolve so only the latest subscription stays held and can be
            // disposed.
            resolveSubscription?.unsubscribe()
            // Resolution runs on the io scheduler and the result is handled on the scheduler from
            // uk.a_2; errors clear inProgress and notify the callback as cancelled.
            resolveSubscription = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Single(RecordingUtils.resolveContentData(contentData) as io.reactivex.rxjava3.core.Single<ContentData>)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ data: ContentData ->
                        performRecordAction(data, RemoteRecordingListener(this, recordActionCallback))
                    }, {
                        inProgress = false
                        recordActionCallback?.onRecordingStateChanged(0, false)
                    })
        }
    }

    /**
     * Resets the guard and releases the resolve subscription before the base class is disposed, so
     * a later call can start a fresh resolve.
     */
    override fun dispose() {
        inProgress = false
        resolveSubscription?.unsubscribe()
        resolveSubscription = null
        super.dispose()
    }

    /**
     * Actions 1, 5, 7 and 9 reach the base class; 8 shows the cannot-record message and every
     * other id shows the already-recorded message, both cancelling the callback.
     */
    override fun routeRecordAction(recordActionId: Int, updatedContent: ContentData, recordActionCallback: RecordingListener?) {
        // Actions 1, 5, 7 and 9 go to the base class; the others are rejected with a toast
        if (recordActionId != 1 && recordActionId != 5 && recordActionId != 7) {
            if (recordActionId == 8) {
                // Both rejection paths notify the callback as cancelled so the caller is not left
                // waiting for a result.
                val message = (AppManager.appDependencies as ConnectComponentImpl).networkConfig.getResolvedString(R.string.cannot_record_content_message)
                ToastHelper.show((handler.host as FragmentNavigator).activity, message, ToastHelper.Duration.LONG)
                recordActionCallback?.onRecordingStateChanged(0, false)
                return
            }
            if (recordActionId != 9) {
                val message = (AppManager.appDependencies as ConnectComponentImpl).networkConfig
                        .getResolvedString(R.string.program_is_already_being_recorded)
                ToastHelper.showToast((handler.host as FragmentNavigator).activity, message)
                recordActionCallback?.onRecordingStateChanged(0, false)
                return
            }
        }
        super.routeRecordAction(recordActionId, updatedContent, recordActionCallback)
    }
}
