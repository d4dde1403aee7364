/*
 * Backs the recordings management screen with LiveData for loading state, errors, recorded and
 * scheduled lists, usage and download status. Construction wires dependencies and starts both
 * loads. It also subscribes to recording updates, which only mark needsRefresh, and to quota
 * changes, which post immediately. onScreenEntered runs the refresh policy and reloads summary and
 * recordings when flagged. onCleared disposes all four held subscriptions.
 */
package com.symerex.client.connect.core.recording

import eas.alerts.SwitchRunnable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DispatchRunnable
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.networks.NetworkCallbacks
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter
import com.symerex.client.rest.data.RecordingUsageSummary
import app.connect.component.ConnectComponentImpl
import app.deferred.DispatchSupplier
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable

/**
 * ViewModel for managing many Recordings.
 */
class RecordingsViewModel : ViewModel() {

    /**
     * Taken from the dependency component and passed into every RecordingUsageFormatter.
     */
    val recordingManager: RecordingManager
    /**
     * Holds the five recording categories that loadRecordedContent fills and publishRecordings
     * reads.
     */
    val manageRecordingsModel: ManageRecordingsModel
    /**
     * Replaced on each loadRecordedContent call after the previous one is disposed.
     */
    var recordedDataSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
        private set
    @JvmField
    val loadingStatus = MutableLiveData<LoadingStatus>()
    @JvmField
    val errorState = MutableLiveData<Error>()
    @JvmField
    val usageSummary = MutableLiveData<RecordingUsageFormatter>()
    @JvmField
    val showUpgradeToast = MutableLiveData<Boolean>()
    /**
     * Kept as the observer itself, because the observer is the disposable for the summary load.
     */
    private var summarySubscription: ConsumerSingleObserver<*>? = null
    /**
     * Set by RecordingChangeListener and consumed, then cleared, in onScreenEntered.
     */
    var needsRefresh: Boolean = false
    val downloadStatus = MutableLiveData<QuotaChange>()
    @JvmField
    val recordedData = MutableLiveData<RecordedData>()
    @JvmField
    val scheduledData = MutableLiveData<ScheduledData>()
    /**
     * Posted in init only when the refresh policy's time is newer than lastRefreshTime.
     */
    @JvmField
    val downloadStatusMessage = MutableLiveData<String>()

    private var recordingsSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var recordingUpdatesSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * errorState is set to null to mean no error. retryAction is offered to the UI to rerun the
     * load.
     */
    data class Error(val throwable: Throwable, val retryAction: io.reactivex.rxjava3.functions.Action)

    data class RecordedData(
        @JvmField
        val movies: List<ContentData>,
        @JvmField
        val series: List<ContentData>
    )

    /**
     * Individual episodes are kept apart from series-level schedules.
     */
    data class ScheduledData(
        @JvmField
        val movies: List<ContentData>,
        @JvmField
        val series: List<ContentData>,
        @JvmField
        val individualEpisodes: List<ContentData>
    )

    /**
     * manageRecordingsModel must be built before loadRecordedContent, which reads it.
     */
    init {
        val connectComponent = AppManager.getDependencyProvider() as ConnectComponentImpl
        recordingManager = connectComponent.getRecordingManager()
        val refreshPolicyHandler = connectComponent.appDependencies.appRefreshPolicyHandler.get()
        val appPreferences = AppPreferences.getInstance()
        manageRecordingsModel = ManageRecordingsModel(refreshPolicyHandler)

        log("initialize() show Upgrade toast/ show current download status / refresh summary / recordings")

        /**
         * One-shot flag: it is read and then cleared, so the upgrade toast is posted once per time
         * the flag is set. apply writes asynchronously.
         */
        if (appPreferences.preferences.getBoolean("quota_upgraded_from_zero", false)) {
            showUpgradeToast.postValue(true)
            val editor = appPreferences.editor
            editor.putBoolean("quota_upgraded_from_zero", false)
            editor.apply()
        }

        log("Post Recording Download Status")
        /**
         * setValue requires the main thread, so construction is expected there. With
         * lastRefreshTime at 0, any positive handler time posts the message.
         */
        if (lastRefreshTime < refreshPolicyHandler.lastRefreshTime) {
            downloadStatusMessage.setValue(RecordingManager.programLoader.state)
        }
        loadUsageSummary()
        loadRecordedContent()

        if (recordingsSubscription != null) {
            recordingsSubscription?.dispose()
        }
        /**
         * Recording updates only flag a refresh; the reload waits for the next onScreenEntered.
         */
        recordingsSubscription = RecordingManager.recordingUpdates().subscribe(RecordingChangeListener<Any>(this))
        if (recordingUpdatesSubscription != null) {
            recordingUpdatesSubscription?.dispose()
        }
        recordingUpdatesSubscription = RecordingManager.recordingChanges.subscribe(RecordingStateConsumer<Any>(this))
    }

    /**
     * Shows LOADING, clears any error and disposes an earlier load so only one merged load is
     * live. It then runs the five category loads on the io scheduler and reports on the main
     * thread. Success goes to DispatchRunnable(this, 5). If any load fails, the merge fails and
     * the error consumer runs once.
     */
    fun loadRecordedContent() {
        loadingStatus.setValue(LoadingStatus.LOADING)
        errorState.setValue(null)
        if (recordedDataSubscription != null) {
            recordedDataSubscription?.dispose()
        }
        // Each load is keyed by a category name and its RecordingType.
        recordedDataSubscription = io.reactivex.rxjava3.core.Completable.merge(
            listOf(
                manageRecordingsModel.loadRecordings("recorded_series", ManageRecordingsModel.RecordingType.EPISODES),
                manageRecordingsModel.loadRecordings("recorded_movies", ManageRecordingsModel.RecordingType.MOVIES),
                manageRecordingsModel.loadRecordings("scheduled_series", ManageRecordingsModel.RecordingType.SCHEDULED_SERIES),
                manageRecordingsModel.loadRecordings("scheduled_individual", ManageRecordingsModel.RecordingType.SCHEDULED_EPISODES),
                manageRecordingsModel.loadRecordings("scheduled_movies", ManageRecordingsModel.RecordingType.SCHEDULED_MOVIE)))
            .doOnSubscribe(ManageRecordingsClearConsumer(manageRecordingsModel))
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(DispatchRunnable(this, 5), object : io.reactivex.rxjava3.functions.Consumer<Any> {
                // Logs the error, posts FAILURE and posts an Error whose retry action is
                // DispatchRunnable(this, 1).
                override fun accept(o: Any) {
                    val throwable = o as Throwable
                    EventHub.getInstance().error("ManageRecordings", "error refreshing all recordings: {}", throwable)
                    loadingStatus.postValue(LoadingStatus.FAILURE)
                    errorState.postValue(Error(throwable, com.symerex.client.connect.core.profile.DispatchRunnable(this@RecordingsViewModel, 1)))
                }
            })
    }

    companion object {

        /**
         * Companion state, shared by every instance.
         */
        var lastRefreshTime: Long = 0

        /**
         * Posts COMPLETE, then builds RecordedData from MOVIES and EPISODES and ScheduledData from
         * SCHEDULED_MOVIE, SCHEDULED_SERIES and SCHEDULED_EPISODES.
         */
        @JvmStatic
        fun publishRecordings(vm: RecordingsViewModel) {
                vm.loadingStatus.postValue(LoadingStatus.COMPLETE)

                // extract recorded data
                val recordedMovies = vm.manageRecordingsModel.getRecordings(ManageRecordingsModel.RecordingType.MOVIES)
                val recordedSeries = vm.manageRecordingsModel.getRecordings(ManageRecordingsModel.RecordingType.EPISODES)
                vm.recordedData.postValue(RecordedData(recordedMovies, recordedSeries))

                // extract scheduled data
                val scheduledMovies = vm.manageRecordingsModel.getRecordings(ManageRecordingsModel.RecordingType.SCHEDULED_MOVIE)
                val scheduledSeries = vm.manageRecordingsModel.getRecordings(ManageRecordingsModel.RecordingType.SCHEDULED_SERIES)
                val scheduledIndividual = vm.manageRecordingsModel.getRecordings(ManageRecordingsModel.RecordingType.SCHEDULED_EPISODES)
                vm.scheduledData.postValue(ScheduledData(
                        scheduledMovies,
                        scheduledSeries,
                        scheduledIndividual))
        }
    }

    /**
     * Forces a series recordings refresh, turning any error into completion, and only then
     * subscribes to the deferred summary Single. A successful summary is formatted and posted. On
     * failure, it posts the cached RecordingManager summary and logs the error.
     */
    fun loadUsageSummary() {
        if (summarySubscription != null) {
            DisposableHelper.dispose(summarySubscription)
        }
        // the usage summary is read only after the recordings refresh has finished
        val refreshCompletable = io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(
            recordingManager.fetchSeriesRecordings(forceRefresh = true).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue())
        // SingleDefer calls this supplier only at subscribe time. SingleDelayWithCompletable
        // subscribes only after the refresh completes, so the summary is read after the refresh.
        val summarySupplier = DispatchSupplier(this, 1)
        val summarySingle = io.reactivex.rxjava3.internal.operators.single.SingleDefer<Any>(summarySupplier as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
        // Because refresh errors become completion, the summary is still requested after a failed
        // refresh.
        val singleDelayWithCompletable = SingleDelayWithCompletable<Any>(summarySingle, refreshCompletable)
        val observer = ConsumerSingleObserver<Any>(
            object : io.reactivex.rxjava3.functions.Consumer<Any> {
                override fun accept(o: Any) {
                    val summary = o as RecordingUsageSummary
                    this@RecordingsViewModel.usageSummary.postValue(RecordingUsageFormatter(this@RecordingsViewModel.recordingManager, summary))
                }
            },
            object : io.reactivex.rxjava3.functions.Consumer<Any> {
                override fun accept(o: Any) {
                    val throwable = o as Throwable
                    // The fallback keeps the meter populated with the last known usage.
                    this@RecordingsViewModel.usageSummary.postValue(RecordingUsageFormatter(this@RecordingsViewModel.recordingManager, RecordingManager.getRecordingUsageSummary()))
                    EventHub.getInstance().error("ManageRecordings", "error refreshing recording meter: {}", throwable)
                }
            }
        )
        // Stored after subscribing, so a later call or onCleared can dispose it.
        singleDelayWithCompletable.subscribe(observer)
        summarySubscription = observer
    }

    /**
     * Starts the refresh policy on the io scheduler. Completion goes to SwitchRunnable(2) and
     * errors go to NETWORK_DATA_MAPPER. The subscription is not stored.
     */
    fun onScreenEntered() {
        log("onScreenEntered() trigger refresh policy logic")
        manageRecordingsModel.refreshPolicyHandler.refreshRecordings(null, false)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .subscribe(SwitchRunnable(2), NetworkCallbacks.NETWORK_DATA_MAPPER)
        if (needsRefresh) {
            // Cleared before reloading, so an update that arrives during the reload flags the next
            // entry again.
            needsRefresh = false
            log("lightRefresh() [Usage Summary + Recordings DB]")
            loadUsageSummary()
            loadRecordedContent()
        }
    }

    /**
     * Disposes and nulls each subscription, so none can post to LiveData after the view model is
     * cleared.
     */
    public override fun onCleared() {
        log("Clear View Model: $this")
        if (recordedDataSubscription != null) {
            recordedDataSubscription?.dispose()
        }
        recordedDataSubscription = null
        if (summarySubscription != null) {
            DisposableHelper.dispose(summarySubscription)
        }
        summarySubscription = null
        if (recordingsSubscription != null) {
            recordingsSubscription?.dispose()
        }
        recordingsSubscription = null
        if (recordingUpdatesSubscription != null) {
            recordingUpdatesSubscription?.dispose()
        }
        recordingUpdatesSubscription = null
    }

    /**
     * Debug output under the "ManageRecordings" tag, the same tag the error logs use.
     */
    fun log(str: String) {
        EventHub.getInstance().debug("ManageRecordings", str)
    }
}
