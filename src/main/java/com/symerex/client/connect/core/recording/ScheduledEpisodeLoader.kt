/*
 * Loads scheduled episodes for series recordings from the aggregator API, either for one series as
 * a Single or for many series in config-sized batches streamed on the IO scheduler. Both paths
 * build each request in requestScheduledEpisodes, which pairs the response with the series IDs it
 * asked for. The batch path sets loading when subscribed, runs LoaderAction when it finishes and
 * keeps its subscriber in batchSubject. groupBySeries folds raw SeriesRecording rows into one
 * SeriesRecordingRule per series.
 */
package com.symerex.client.connect.core.recording

import app.actions.LoaderAction
import app.callbacks.BatchGenerator
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.core.Flowable
import app.recording.db.RecordingRepository
import io.reactivex.rxjava3.schedulers.Schedulers
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.models.IntRefSupplier
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.rx.BackpressureSubscriber
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils
import com.symerex.client.vending.VendingManager
import hu.akarnokd.rxjava3.interop.RxJavaInterop
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.operators.flowable.FlowableCreate
import io.reactivex.rxjava3.internal.operators.flowable.FlowableGenerate
import io.reactivex.rxjava3.internal.operators.flowable.FlowableSubscribeOn
import kotlin.jvm.internal.Ref
import java.util.HashMap
import java.util.Objects

class ScheduledEpisodeLoader(
    val recordingDb: RecordingRepository,
    val authController: AuthController,
    val aggregatorApi: AggregatorAPI,
    val profileManager: ProfileManager,
    val vendingManager: VendingManager,
    val entitlements: AppPreferences
) {

    /**
     * Set to true when the batch stream is subscribed; this is the only assignment in this class.
     */
    var loading = false

    /*
     * whether the Scheduled Episode download mechanism has been
     * initialized or not
     */
    var initialized = false

    /*
     * subscriber for batches of downloaded schedules
     */
    var batchSubject: BackpressureSubscriber<Any>? = null

    /**
     * Read once at construction; the batch size is looked up from it on each refreshBatches call.
     */
    val clientConfig: ClientConfig = (AppManager.getDependencyProvider() as ConnectComponentImpl).clientConfig

    /*
     * Fetches the scheduled episodes of a single series
     */
    fun fetchScheduledEpisodes(seriesId: String, refreshLocalData: Boolean): io.reactivex.rxjava3.core.Single<List<ScheduledEpisode>> {
        val episodes = requestScheduledEpisodes(listOf(seriesId))
        // Runs as a side effect on success, before the result is mapped, with refreshLocalData
        // passed through; an error skips it.
        val storeEpisodes = ConditionalSeriesReloader<Any>(this, refreshLocalData)
        val storedEpisodes = io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(episodes, storeEpisodes)
        // The caller receives the list produced by ScheduledEpisodesSorter from the batch, not the
        // batch itself.
        return io.reactivex.rxjava3.internal.operators.single.SingleMap(storedEpisodes, ScheduledEpisodesSorter)
    }

    /*
     * Requests an individual page of Scheduled Episode results
     */
    fun requestScheduledEpisodes(seriesIds: List<String>): io.reactivex.rxjava3.core.Single<ScheduledEpisodeBatch> {
        // Profile, token and purchased offers are read when this method is called, not when the
        // Single is subscribed, so a Single that is kept and subscribed later uses the values from
        // when it was created.
        val profileId = profileManager.activeProfileId
        val authToken = authController.authToken
        val seriesIdList = StringUtils.csv(seriesIds)
        val purchasedOfferIdList = StringUtils.csv(vendingManager.purchasedOfferIds)
        val response = aggregatorApi.getScheduledSeriesRecordingEpisodes(profileId, authToken, seriesIdList, purchasedOfferIdList)
        val single = RxJavaInterop.toV3Single(response)
        // ScheduledEpisodesMapper receives the requested IDs so that each batch carries the series
        // it was requested for.
        return io.reactivex.rxjava3.internal.operators.single.SingleMap(single, ScheduledEpisodesMapper(seriesIds))
    }

    /*
     * Fetches schedules from the backend in batches of series IDs
     */
    fun refreshBatches(savedIds: List<String>) {
        val page = Ref.IntRef()
        // Example: 250 saved IDs with a configured maximum of 100 give batches of 100, 100 and 50;
        // an empty list gives no batches, and chunked throws IllegalArgumentException if the
        // configured value is 0 or negative.
        val batches = savedIds.chunked(clientConfig.getInt("max_series_ids_for_scheduled_episodes_request"))
        // The same IntRef is handed to both the initial-state supplier and BatchGenerator.
        val initialState = IntRefSupplier(page, 1)
        val generator = BatchGenerator(batches, page, this)
        val bufferSize = Flowable.bufferSize()
        val generatorFunction = io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper.simpleBiGenerator(generator)
        val generate = FlowableGenerate(initialState, generatorFunction, io.reactivex.rxjava3.internal.functions.Functions.emptyConsumer())
        // Converting to an Observable and back with BUFFER means batches are queued without bound
        // if the subscriber requests slowly.
        val source = io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher(generate)
            .toFlowable(BackpressureStrategy.BUFFER)
        val scheduler = Schedulers.io()
        Objects.requireNonNull(scheduler, "scheduler is null")
        // Mirrors Flowable.subscribeOn's own rule: requests are moved onto the scheduler unless
        // the source is a FlowableCreate.
        val requestOn = source !is FlowableCreate<*>
        val subscribeOn = FlowableSubscribeOn(source, scheduler, requestOn)
        // Set as soon as the stream is subscribed, which happens inside this call.
        val onSubscribe = Consumer<org.reactivestreams.Subscription> { loading = true }
        val withSubscribe = io.reactivex.rxjava3.internal.operators.flowable.FlowableDoOnLifecycle(subscribeOn, onSubscribe, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_LONG_CONSUMER, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION)
        val onFinish = LoaderAction(this, 3)
        // LoaderAction(this, 3) runs once when the stream completes, errors or is cancelled; the
        // subscriber is stored in batchSubject before subscribe runs, so the field is already set
        // while loading.
        io.reactivex.rxjava3.internal.operators.flowable.FlowableDoFinally(withSubscribe, onFinish)
            .subscribe(SeriesLoadSubscriber(this).also { batchSubject = it })
    }

    /*
     * A page of scheduled episodes with the series IDs it was requested for
     */
    data class ScheduledEpisodeBatch(
        val seriesIds: List<String>,
        val scheduledEpisodes: List<ScheduledEpisode>
    )

    companion object {

        /*
         * Partitions series recordings into the Rule used for
         * a particular series, and maps these to the series ID
         */
        @JvmStatic
        fun groupBySeries(recordings: ArrayList<SeriesRecording?>): HashMap<String, SeriesRecordingRule?> {
            // Example: recordings for series S on channels A then B give one rule with channelIds
            // {A, B}, and allowReruns, postRoll and acrossAllChannels taken from B's row; a null
            // element throws NullPointerException.
            val seriesRecordings = HashMap<String, SeriesRecordingRule?>()
            for (recording in recordings) {
                var seriesRecording: SeriesRecordingRule?
                if (seriesRecordings[recording!!.series_id].also { seriesRecording = it } == null) {
                    // The rule is created with the recording's own series ID, so the ID check in
                    // applyRecording passes here.
                    seriesRecording = SeriesRecordingRule(recording.series_id)
                    seriesRecording!!.applyRecording(recording)
                    seriesRecordings[recording.series_id] = seriesRecording
                } else {
                    seriesRecording!!.applyRecording(recording)
                }
            }
            return seriesRecordings
        }
    }
}
