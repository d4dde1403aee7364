/*
 * Resolves the profile and login dependencies when constructed. If recordings are enabled and the
 * quota type is ZERO, it also starts fetching series recordings with a callback observer. The
 * observer is kept in quotaSubscription so onCleared can dispose it and drop the reference when
 * the view model is discarded.
 */
package com.symerex.client.connect.tv.settings

import androidx.lifecycle.ViewModel

import app.connect.actions.CompletionAction
import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.UsageSummaryErrorMapper

import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver

/** Maintain a view model for recording quota */

class RecordingQuotaViewModel : ViewModel() {

    val profileManager: ProfileManager
    val loginController: LoginController

    var quotaSubscription: CallbackCompletableObserver? = null

    init {
        val dependencies = (AppManager.getDependencyProvider() as ConnectComponentImpl)
        val recordingManager = dependencies.getRecordingManager()
        profileManager = dependencies.getProfileManager()
        loginController = dependencies.getLoginController()

        quotaSubscription?.let {
            DisposableHelper.dispose(it)
        }

        // Errors go to UsageSummaryErrorMapper.mapper and completion goes to CompletionAction.
        // When either condition fails, no fetch starts and quotaSubscription stays null.
        if (FeatureFlags.enableRecordings && RecordingManager.quotaType == QuotaType.ZERO) {
            quotaSubscription = recordingManager.fetchSeriesRecordings()
                .subscribeWith(CallbackCompletableObserver(UsageSummaryErrorMapper.mapper,
                    CompletionAction(5)))
        }
    }

    override fun onCleared() {
        super.onCleared()

        quotaSubscription?.let {
            DisposableHelper.dispose(it)
        }

        // Nulling the field after disposal means a repeated onCleared finds nothing left to
        // dispose.
        quotaSubscription = null
    }
}
