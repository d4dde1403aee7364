/*
 * Keeps the electronic program guide's channel lineup in memory and drives the batched loading of
 * program data for the regions in use. loadRegionChannels fetches channels for the national
 * region, the profile region and the DMA region, folds them into one result and answers from
 * channelsSubject; setChannels then rebuilds the lookup maps and the visible list under lock.
 * applySelection turns the on-screen channel and time window into batch indices per region and
 * stores them as pendingBatches; startBatchLoading orders those indices, interleaves the regions
 * and submits fetch tasks to EpgLoader.executor. The database sink and batch loader exist only
 * when a Context was given, so most loading calls need one. pauseLoading and setChannels wait for
 * in-flight loader tasks before state is rebuilt.
 */
package com.symerex.client.connect.core.epg

import android.content.Context
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RegionMapper
import com.symerex.client.connect.core.datasources.ActionHandler
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.DispatchAdapter
import com.symerex.client.connect.core.location.IpLocationManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.ott.isSuperAggregationSupported
import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.fuseable.FuseToObservable
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.maybe.MaybeToObservable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import java.util.Collections
import java.util.LinkedList
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import mappers.DmaFunction
import performance.PerformanceTask
import app.flags.FeatureOverrides
import app.purchase.ContentPurchaseChecker
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import rx.schedulers.Schedulers

/**
 * Repository behind the guide screen; it is also the loader's LoadListener, so setListener wires
 * the loader back to it. With a null context no database, loader or location manager is set up,
 * and the methods that dereference them with !! throw.
 */
class EpgRepository(
    val context: Context?,
    @JvmField
    val guideApi: GuideAPI,
    controller: LoginController,
    locationManager: IpLocationManager?,
    dmaManager: EpgDmaManager,
    profileManager: ProfileManager,
    database: EPGRoomDatabase
) : EpgDataSource, EpgLoader.LoadListener {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Every channel from the last setChannels call, in the order given; guarded by lock. While
     * empty, getProgramSource starts a fresh region load.
     */
    val channels = ArrayList<EpgChannel>() // current channels
    /**
     * Channels shown to the user: all channels, or only those allowed for the profile and DMA
     * region when the DMA manager filters. Rebuilt in setChannels and read without the lock.
     */
    @JvmField
    val visibleChannels = ArrayList<EpgChannel>()

    // lookup by id for standard EPG repo
    val channelsById = HashMap<String, EpgChannel>()
    /**
     * Channels of the active profile region plus every national channel, keyed by channelId;
     * consulted before channelsById by getChannel and applySelection.
     */
    val regionChannelsById = HashMap<String, EpgChannel>()
    /**
     * National channels only, used by getChannel when the DMA mode has ordinal 2.
     */
    val nationalChannelsById = HashMap<String, EpgChannel>()
    /**
     * Regions whose batches applySelection considers and that validateBatches checks for a
     * rebuild; always starts with "national", then the profile region and a distinct DMA region.
     */
    val regionIds = ArrayList<String>()

    /**
     * Unbounded replay of channel lists: every list it has received goes to each new subscriber,
     * oldest first. loadRegionChannels answers with the first one, and getProgramSource maps it
     * while an update runs.
     */
    @JvmField
    var channelsSubject: ReplaySubject<List<EpgChannel>> = ReplaySubject.create()
    val channelsPublisher = PublishSubject.create<List<EpgChannel>>()

    var viewport: ChannelSelection? = null
    /**
     * Folds the per-region results in loadRegionChannels through ObservableReduceMaybe.
     */
    val reducer = androidx.media3.exoplayer.c0_2(1)
    @JvmField
    var updateSubscription: Disposable? = null
    @JvmField
    val lock = Any()
    /**
     * Digits needed to show the largest channel number; starts at 3 and setChannels only ever
     * raises it.
     */
    var digitCount = 3
    val dmaManager: EpgDmaManager = dmaManager
    @JvmField
    val profileManager: ProfileManager = profileManager
    @JvmField
    var debugLogging = false

    @JvmField
    var database: EpgDataSink? = null
    @JvmField
    var batchLoader: EpgLoader? = null
    /**
     * The setter gets a different JVM name because the generated setListener(ListenerHolder?)
     * would clash with the overridden setListener method.
     */
    @set:JvmName("assignListener")
    var listener: EpgViewModel.ListenerHolder? = null
    /**
     * Set only in init when a context exists; getChannel in DMA mode and loadRegionChannels
     * dereference it with !!.
     */
    var locationManager: IpLocationManager? = null
    /** The time window of the first program load. */
    @JvmField val loadWindow = EpgLoadWindow()

    /**
     * All setup depends on a context; without one the repository keeps only its empty collections.
     */
    init {
        if (context != null) {
            FeatureOverrides.checkKey(R.string.pref_config_debug_log)
            // verbose viewport logging stays off whatever the setting holds
            debugLogging = false
            this.database = EpgDataBaseImpl(database)
            // The loader writes into the same sink the repository reads from.
            this.batchLoader = EpgLoader(this.database!!, guideApi)
            this.regionIds.clear()
            // National is always the first region, before any profile or DMA region is known.
            this.regionIds.add("national")

            // Lets login changes reach this repository through EpgLoginListener.
            controller.registerListener(EpgLoginListener(this, controller))

            // save the location manager, to load channels
            this.locationManager = locationManager

            FeatureOverrides.LocationConfig.checkLocationOverride()
        }
    }

    /**
     * Three ways to answer: the cached stream while a channel update runs, a fresh region load
     * when no channels are held, or a snapshot of the current list.
     */
    override fun getProgramSource(): Observable<List<EpgChannel>> {
            EventHub.getInstance().verbose("f0", "getChannels called")
            synchronized(this.lock) {
                val updateSubscription = this.updateSubscription
                if (updateSubscription != null && !updateSubscription.isDisposed()) {
                    // a channel update is running, so serve its cached result
                    EventHub.getInstance().verbose("f0", "get channels from mGetAllSyncedChannelsPublisher")
                    return io.reactivex.rxjava3.internal.operators.observable.ObservableMap(this.channelsSubject,
                        ChannelListMapper(this, 0)) as Observable<List<EpgChannel>>
                }
                // No channels yet: load them, turn any error into a list through ActionHandler(3),
                // and run ActionHandler(0) on success.
                if (StringUtils.isEmptyCollection(this.channels)) {
                    return io.reactivex.rxjava3.internal.operators.single.SingleDoOnSuccess(
                        this.loadRegionChannels().onErrorReturn(ActionHandler(3) as io.reactivex.rxjava3.functions.Function<Throwable, List<EpgChannel>>),
                        ActionHandler(0)).toObservable()
                }
                EventHub.getInstance().verbose("f0",
                    "getChannels() : return current mChannelList(size:{}) since UpdatedChannelSubscription is {}",
                    java.lang.Integer.valueOf(this.channels.size),
                    this.updateSubscription)
                // A copy is wrapped, so later changes by setChannels do not show in the list
                // handed out.
                return Observable.just(java.util.Collections.unmodifiableList(ArrayList<EpgChannel>(this.channels)))
            }
        }

    /**
     * Detaches the listener on both sides; throws when no loader was built because the context was
     * null.
     */
    override fun clearPrograms() {
        this.listener = null
        this.batchLoader!!.listener = null
    }

    /**
     * The loader reports to this repository, which holds the screen's listener.
     */
    override fun setListener(listener: EpgViewModel.ListenerHolder) {
        this.listener = listener
        this.batchLoader!!.listener = this
    }

    /**
     * Stores the new viewport and marks the batches it covers in every region group listed in
     * regionIds. Loading restarts only when some group gains a batch it did not already have
     * pending.
     */
    override fun applySelection(channelSelection: ChannelSelection) {
        var channelSelection = channelSelection
        // An empty id list means the whole lineup: region channels when any are known, otherwise
        // every channel.
        if (StringUtils.isEmptyCollection(channelSelection.channelIds)) {
            // no channel ids given, so select all known channels
            dmaManager.refresh()
            val mode = EpgDmaManager.EpgDmaMode.Default
            var selectableIdMap = regionChannelsById
            if (selectableIdMap.isEmpty()) {
                selectableIdMap = channelsById
            }
            channelSelection = ChannelSelection(ArrayList(selectableIdMap.keys),
                channelSelection.startTime,
                channelSelection.endTime)
        }
        // An equal selection changes nothing, so no batches are recomputed.
        if (this.viewport != null && this.viewport!!.equals(channelSelection)) {
            // no viewport change
            return
        }

        val trace = debugLogging
        val ids = channelSelection.channelIds
        val endTime = channelSelection.endTime
        val startTime = channelSelection.startTime
        if (trace && this.viewport != null) {
            EventHub.getInstance().verbose("f0",
                "new viewport detected : {}->{} {}->{} {}->{}",
                this.viewport!!.channelIds,
                ids,
                this.viewport!!.startTime,
                startTime,
                this.viewport!!.endTime,
                endTime)
        }
        this.viewport = channelSelection

        // Each group lays its batches out as slot * groupSize + column, where a slot is
        // batchSpanSeconds long and a column covers channelsPerBatch channels.
        val batchList = EpgBatchManager.getInstance().batches
        var hitBatches: MutableList<Int>
        var regionUpdated = false
        for (batch in batchList) {
            // Groups of regions not in use are skipped and keep their pendingBatches.
            if (!this.regionIds.contains(batch.region)) {
                continue
            }
            hitBatches = ArrayList()
            for (channel in ids) {
                val selectableBatches: MutableList<Int> = LinkedList()
                val channelIndex = batch.channelIds.indexOf(channel)
                if (channelIndex != -1) {
                    // A window that starts before the group's first slot has no batch for this
                    // channel, so the channel is only logged.
                    if (batch.startTime > startTime) {
                        EventHub.getInstance()
                            .warn("l",
                                "channelID: {} startTime: {} not valid for current startBatchTime: {}",
                                channel,
                                java.lang.Long.valueOf(startTime),
                                java.lang.Long.valueOf(batch.startTime))
                    } else {
                        // Example with span 3600, 20 channels per batch, groupSize 5 and slotCount
                        // 24: a start 7200 s after the group start gives slot 2, and channel index
                        // 45 gives column 2, so the batch index is 5 * 2 + 2 = 12. Slot and column
                        // are clamped to the last one.
                        val secondsPerBatch = batch.outer.batchSpanSeconds
                        val startOffset = Math.min((startTime - batch.startTime) / secondsPerBatch,
                            batch.slotCount - 1.toLong())
                            .toInt()
                        val batchChannelIndex = Math.min(channelIndex / batch.outer.channelsPerBatch,
                            batch.groupSize - 1)
                        selectableBatches.add(batch.groupSize * startOffset + batchChannelIndex)
                        // endTime is added to startTime here, so it acts as a length. In the
                        // example, an endTime of 10800 gives end slot 5, adding indices 17, 22 and
                        // 27 when they fall within regionBatches.
                        val endOffset = Math.min((startTime + endTime - batch.startTime) / secondsPerBatch,
                            batch.slotCount - 1.toLong())
                            .toInt()
                        if (startOffset < endOffset) {
                            for (x in 1..endOffset - startOffset) {
                                val calculatedPosition = (startOffset + x) *
                                        batch.groupSize + batchChannelIndex
                                if (batch.regionBatches.size > calculatedPosition) {
                                    selectableBatches.add(calculatedPosition)
                                }
                            }
                        }
                    }
                }
                if (StringUtils.isNotEmptyCollection(selectableBatches)) {
                    for (x in selectableBatches) {
                        // Channels sharing a column add the same indices; each index is kept once.
                        if (!hitBatches.contains(x)) {
                            hitBatches.add(x)
                        }
                    }
                }
            }
            // Ascending order lets startBatchLoading read the first and last hit as the lowest and
            // highest index.
            Collections.sort(hitBatches)
            var newBatches = false
            // New work exists only when there are hits and either nothing was pending or some hit
            // was not pending. A shrinking or empty selection replaces pendingBatches without
            // restarting loading.
            if (StringUtils.isNotEmptyCollection(hitBatches) && (StringUtils.isEmptyCollection(batch.pendingBatches) || hitBatches.any {
                    it !in batch.pendingBatches })) {
                newBatches = true
            }
            val previousBatches = batch.pendingBatches
            batch.pendingBatches = hitBatches
            if (newBatches) {
                EventHub.getInstance().verbose("l",
                    "new hit batches detected: {}->{}. setPrioritizedBatches",
                    previousBatches,
                    hitBatches)
            }
            if(!regionUpdated) regionUpdated = newBatches
        }
        if (regionUpdated) {
            startBatchLoading()
        }
    }

    /**
     * Asks the guide server for programs by id, with the configured lineup as a filter only when
     * super aggregation is supported and the lineup is not empty. The answer is converted to an
     * RxJava 3 stream and mapped; Single.fromObservable fails when it yields no item or more than
     * one.
     */
    fun getProgramsByIds(ids: String): Single<*> {
        val lineup = if (isSuperAggregationSupported()) {
            (AppManager.component.clientConfig.getRaw("lineup") as String?) ?: ""
        } else {
            ""
        }

        var lineupFilter: String? = lineup
        if (StringUtils.isEmpty(lineupFilter)) {
            lineupFilter = null
        }
        val programRequest = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.getProgramByIds(ids, lineupFilter))
        return Single.fromObservable(io.reactivex.rxjava3.internal.operators.observable.ObservableMap(programRequest,
            androidx.media3.exoplayer.c0_2(9)))
    }

    /** One program by its id, from the guide server: the first of the programs it answers. */
    fun loadProgram(programId: String): Single<com.symerex.client.rest.data.ProgramData> =
        getProgramsByIds(programId).map { (it as List<*>)[0] as com.symerex.client.rest.data.ProgramData }

    /**
     * Programs of the given channels in the hour-long slot that holds [timeMillis], from the
     * guide server, as a list of ProgramData.
     */
    fun getCurrentPrograms(channelIds: List<String?>, timeMillis: Long): Single<*> {
        val lineup = if (isSuperAggregationSupported()) {
            (AppManager.component.clientConfig.getRaw("lineup") as String?) ?: ""
        } else {
            ""
        }
        // The time is turned into seconds before flooring, and the request covers 3600 seconds
        // from that floored start.
        val slotStart = TimeUtils.floorToMinutes(30, timeMillis / 1000L)
        // Null ids are dropped and the rest joined by commas; an empty lineup is sent as null.
        val programRequest = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(guideApi.getPrograms("Current Program",
            channelIds.filterNotNull().joinToString(","), lineup.ifEmpty { null }, slotStart, 3600L))
        return Single.fromObservable(io.reactivex.rxjava3.internal.operators.observable.ObservableMap(programRequest,
            androidx.media3.exoplayer.c0_2(9)))
    }

    /**
     * Refreshes the DMA state, then looks the channel up in the default mode.
     */
    fun getChannelById(channelId: String?): EpgChannel? {
        dmaManager.refresh()
        return getChannel(channelId, EpgDmaManager.EpgDmaMode.Default)
    }

    /**
     * Looks in memory first and falls back to a synchronous database read by id and region. Empty
     * or null ids give null.
     */
    @JvmOverloads
    fun getChannel(channelId: String?, dmaMode: EpgDmaManager.EpgDmaMode = EpgDmaManager.EpgDmaMode.Default): EpgChannel? {
        if (StringUtils.isEmpty(channelId)) {
            // disallow empty channel ids
            return null
        }
        var region: String?
        var channel: EpgChannel?
        synchronized(this.lock) {
            // Mode is chosen by ordinal, so this depends on the enum's declaration order: ordinal
            // 2 searches national channels under the DMA region, any other mode searches the
            // profile region's map, then all channels.
            if (dmaMode.ordinal != 2) {
                // look up the channel in the repo using the profile region first
                region = profileManager.activeProfileRegion
                channel = regionChannelsById[channelId!!]
                if (channel == null) {
                    // may not have channel in region (such as national channel) so look up in channelsById Map too
                    channel = channelsById[channelId!!]
                }
            } else {
                // look for the dma only version
                region = locationManager!!.dmaProvider.regionId
                channel = nationalChannelsById[channelId!!]
            }
        }
        // The database read runs outside the lock and wraps the stored row in a new EpgChannel.
        if (channel == null) {
            channel = database!!.getChannelsByIdAndRegion(channelId!!, region)
                ?.let { channelData -> EpgChannel(channelData) }
        }
        return channel
    }

    /**
     * Snapshot taken under lock; an empty lineup yields the shared immutable empty list.
     */
    val channelList: List<EpgChannel>
        get() {
            val channelList = synchronized(lock) { ArrayList<EpgChannel>(channels) }
            return if (StringUtils.hasItems(channelList)) {
                java.util.Collections.unmodifiableList(ArrayList<EpgChannel>(channelList))
            } else {
                java.util.Collections.emptyList()
            }
        }

    /**
     * Reads the program playing now on the channel straight from the database.
     */
    fun getLiteProgram(channelId: String?): LiteProgramData? {
        if (StringUtils.isEmpty(channelId)) {
            // disallow empty channel ids
            return null
        }
        // this call is synchronous and should be called from a background thread only
        return database!!.getProgramsByChannelId(channelId!!, TimeUtils.currentTime())
    }

    /**
     * Deferred, so a new CurrentProgramFetcher runs its work for each subscription rather than at
     * call time.
     */
    fun loadPrograms(duration: Long, regionId: String, initialLoad: Boolean): Single<*> {
        val loader = CurrentProgramFetcher(this, regionId, duration, initialLoad)
        return Single.defer(loader as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>)
    }

    /**
     * Read without the lock, so it can observe setChannels mid-rebuild.
     */
    fun getVisibleChannels(): List<EpgChannel> {
        val channelList = visibleChannels
        return if (StringUtils.hasItems(channelList)) {
            java.util.Collections.unmodifiableList(ArrayList<EpgChannel>(channelList))
        } else {
            java.util.Collections.emptyList()
        }
    }

    /**
     * Returns all playable channels
     */
    fun getPlayableChannels(): ArrayList<EpgChannel> {
        // Each channel is converted to content data and kept only when playback eligibility allows
        // it; the result is a new mutable list.
        val allChannels = channelList
        val activeChannels = ArrayList<EpgChannel>()
        for (channel in allChannels) {
            val contentData = ContentDataFactory.fromChannel(channel)
            if (PlaybackEligibility.canPlay(contentData)) {
                activeChannels.add(channel)
            }
        }
        return activeChannels
    }

    /**
     * Requests one region's channels from the guide search sorted by channel number, maps them
     * through RegionMapper and DmaFunction, and on error substitutes EpgResultMapper's value. The
     * result is zipped with that region's channels already in the database, and EpgTaskConsumer
     * receives each combined item along with the timing task.
     */
    fun fetchChannelsByRegion(regionId: String): Observable<*> {
        // performance tracker
        val channelRequestTask = PerformanceTask("EPG")
        channelRequestTask.recordStart()

        // request for channels only
        val query = HashMap<String, String>().apply {
            put( "ref_types", "channel")
            put( "sort_by", "channel_number")
            put( "sort_direction", "asc")
            put( "regions", regionId)
        }
        // Search tags are sent only for region ids containing "national".
        val tags = if (regionId.contains("national")) "epg_data" else ""

        // request for all data
        val channelRequest = io.reactivex.rxjava3.internal.operators.observable.ObservableMap(
            hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                ClientUtils.searchDetailsObservable(guideApi, null, tags, query, Schedulers.io(), true)),
            RegionMapper(regionId, 4))
            .flatMap(DmaFunction(dmaManager, 5))

        // post process the channel request for this region
        val processRequest = io.reactivex.rxjava3.internal.operators.observable.ObservableOnErrorReturn(channelRequest,
            EpgResultMapper(regionId, 0))

        // merge channel data with region direct channels
        val channels = database!!.getChannelsByRegion(regionId)

        // Observable.just emits one item, so zip yields at most one combined result.
        return io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach(
            Observable.zip(processRequest,
                Observable.just(channels ?: emptyList())
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()),
                EpgFunction(0, this, regionId)),
            EpgTaskConsumer(0, this, channelRequestTask, regionId),
            Functions.emptyConsumer(),
            Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION)
    }

    /**
     * Rebuilds regionIds and assembles the load chain under lock; no request runs until the
     * returned Single is subscribed. Example: profile region equal to the DMA region gives only
     * national plus that region.
     */
    fun loadRegionChannels(): Single<List<EpgChannel>> {
        synchronized(this.lock) {
            val profileRegion = profileManager.activeProfileRegion
            val dmaRegion = this.locationManager!!.dmaProvider.regionId
            this.regionIds.clear()
            this.regionIds.add("national")
            EventHub.getInstance()
                .debug("f0", "updateRegionIds : profileRegion : {}, {}", profileRegion, dmaRegion)
            if (StringUtils.isNotEmpty(profileRegion)) {
                this.regionIds.add(profileRegion!!)
            }
            if (StringUtils.isNotEmpty(dmaRegion) && !this.regionIds.contains(dmaRegion)) {
                this.regionIds.add(dmaRegion!!)
            }
            // Regions are fetched one after another in list order on the IO scheduler, and their
            // results are folded by the reducer.
            val request = Observable.fromIterable(this.regionIds)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .concatMap(ChannelListMapper(this, 1) as io.reactivex.rxjava3.functions.Function<String, Observable<Any>>)
            Objects.requireNonNull(reducer, "reducer is null")
            val reduced = io.reactivex.rxjava3.internal.operators.observable.ObservableReduceMaybe(request, reducer)
            // Either branch yields an Observable of the folded value, which is empty when no
            // region produced an item.
            val merged: Observable<*> = if ((reduced as Any) is FuseToObservable<*>) {
                ((reduced as Any) as FuseToObservable<*>).fuseToObservable()
            } else {
                MaybeToObservable(reduced)
            }
            // Each folded value goes to DispatchAdapter, and the values themselves are dropped,
            // leaving only completion or error.
            val result = io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable(
                io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach(merged,
                    DispatchAdapter(this, 2),
                    Functions.emptyConsumer(),
                    Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION))
            // grab value from cache
            return Single.fromObservable(
                io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnLifecycle(this.channelsSubject,
                    ActionConsumer(0, this, result),
                    Functions.EMPTY_ACTION).take(1))
        }
    }

    /**
     * Without a context this completes at once. Otherwise it loads the region channels, drops the
     * list, runs RefreshTask on success and ActionDispatcher(2) on error.
     */
    fun startLoading(): Completable {
        if (this.context == null) {
            // nothing to do
            return io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
        }

        EventHub.getInstance().debug("f0", "initEpgDataLoader called")

        // load the available regions
        val request = loadRegionChannels()
        return io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle(request)
            .doOnComplete(RefreshTask(this))
            .doOnError(ActionDispatcher(2))
    }

    /**
     * Batches are rebuilt when the batch manager reports that regionIds need it, or when forced.
     * Loading is then resumed and restarted in every case; resuming does nothing when not paused.
     */
    fun validateBatches(forceInitialized: Boolean) {
        // Loading of batches is paused while the batches are rebuilt
        if (EpgBatchManager.getInstance().needsRebuild(regionIds) || forceInitialized) {
            EventHub.getInstance()
                .warn("f0",
                    "InitEpgDataLoader: Validate batches - Batch start time needs recalculation, pausing loading and calling initBatches() with forceInitialized = {}",
                    java.lang.Boolean.valueOf(forceInitialized))

            // Pausing also waits for running loader tasks, so the rebuild does not race them.
            pauseLoading()
            EpgBatchManager.getInstance()
                .initBatches()
        }

        resumeLoading()
        startBatchLoading()
    }

    /**
     * Forwards extra programs to the listener on the main thread, once per batch. The batch is
     * dereferenced only when a listener exists and programs are non-empty.
     */
    fun mergeAdditionalPrograms(programs: ArrayList<*>?, batch: EpgBatch?) {
        if (this.listener != null && StringUtils.isNotEmptyCollection(programs) && !batch!!.stale) {
            val holder = listener as EpgViewModel.ListenerHolder
            holder.owner.log.info("EPG", "Additional programs loaded, merging data.")
            Dispatchers.Main.asExecutor()
                .execute(EpgTaskRunnable(1, holder, programs))
            // A stale batch is skipped by startBatchLoading and ignored by later merges.
            batch.stale = true
        }
    }

    /**
     * Sets the pause flag before waiting, so startBatchLoading queues nothing new while tasks
     * drain.
     */
    fun pauseLoading() {
        if (this.batchLoader != null) {
            this.batchLoader!!.paused = true
            EventHub.getInstance().warn(EpgLoader.TAG, "************ EpgBatchDataLoader PAUSED *****************")
        }
        stopAndWaitForLoader()
    }

    fun resumeLoading() {
        if (this.batchLoader != null && this.batchLoader!!.paused) {
            this.batchLoader!!.paused = false
            EventHub.getInstance()
                .warn(EpgLoader.TAG,
                    "~~~~~~~~~~~~ EpgBatchDataLoader RESUMED ~~~~~~~~~~~~~~~~~")
            EventHub.getInstance().warn(EpgLoader.TAG, "EPG RESET: COMPLETE")
        }
    }

    /**
     * Waits for loader tasks outside the lock, then rebuilds every channel collection under it.
     * Any channel with a null id throws.
     */
    fun setChannels(programs: List<EpgChannel>) {
        EventHub.getInstance().warn("f0", "setChannels : size : {} regionIds : {}", programs.size, this.regionIds)
        stopAndWaitForLoader()
        synchronized(lock) {
            channels.clear()
            regionChannelsById.clear()
            nationalChannelsById.clear()
            var maxChannelNumber: Long = 0
            dmaManager.refresh()
            for (channel in programs) {
                // tag the channel if channel region matches our current required region
                if (channel.region == profileManager.activeProfileRegion) {
                    // A national channel is placed in both region maps, so it is found like a
                    // profile-region channel.
                    regionChannelsById[channel.channelId!!] = channel
                }
                if (channel.region == "national") {
                    nationalChannelsById[channel.channelId!!] = channel
                    regionChannelsById[channel.channelId!!] = channel
                }
                // append the channel to the main list
                channels.add(channel)
                maxChannelNumber = Math.max(maxChannelNumber, channel.channelNumber)
            }
            channelsById.clear()
            // channelsById ends up holding regionChannelsById laid over every
            // loaded channel.
            for (channel in channels) channelsById[channel.channelId!!] = channel
            // Example: id A in the profile region and in another region maps to the profile-region
            // entry; among other duplicates the later channel wins.
            channelsById.putAll(regionChannelsById)

            // need to determine the max number of digits
            digitCount = Math.max(digitCount,
                (Math.log10(maxChannelNumber.toDouble()) + 1.0).toInt())
            val allChannels = channels
            visibleChannels.clear()
            dmaManager.refresh()
            if (!dmaManager.filterChannels) {
                visibleChannels.addAll(allChannels)
            } else {
                val filteredList = ArrayList<EpgChannel>()
                val activeProfileRegion =
                    profileManager.activeProfileRegion
                // The DMA region comes from the app-wide location provider, not from this
                // repository's location manager.
                val upcChannels = AppManager.component.locationProvider.dmaProvider.regionId
                for (channelObj in allChannels) {
                    if(PlaybackEligibility.isChannelAllowed(channelObj, activeProfileRegion, upcChannels)){
                        filteredList.add(channelObj)
                    }
                }
                visibleChannels.addAll(filteredList);
            }
        }
    }

    /**
     * Builds a load queue per active region, interleaves the regions and submits one fetch task
     * per batch, followed by a cleanup task. Does nothing when no loader exists or the loader is
     * paused.
     */
    fun startBatchLoading() {
        val batchLoader = this.batchLoader ?: return
        val regionList = dmaManager.getActiveRegions()
        if (batchLoader.paused) {
            return
        }
        // interlace the regional results
        val interlaced = ArrayList<MutableList<EpgBatch>>()
        var maxCount = 0
        var totalQueuedBatches = 0
        for (regionId in regionList) {
            val selectedBatches: MutableList<EpgBatch> = LinkedList()
            val now = TimeUtils.currentTime()
            var regionBatches: List<EpgBatch> = EpgBatchManager.getInstance().getRegionBatches(regionId)
            //need this because we need to clear out the current list if we find pending batches
            val orderedBatchList: MutableList<EpgBatch> = ArrayList(regionBatches.size)
            // The region's batch group holds the sorted hit indices set by applySelection.
            val pendingBatches = EpgBatchManager.getInstance().getBatchStart(regionId)
            val pendingBatchIndices: List<Int>
            if (pendingBatches == null) {
                pendingBatchIndices = Collections.emptyList()
            } else {
                val hitIndices = ArrayList<Int>(pendingBatches.pendingBatches)
                if (!StringUtils.isEmptyCollection(hitIndices)) {
                    // columns spanned by the hit batches
                    val columns = ArrayList<Int>()
                    // Only columns from the first hit's column to the last hit's column are loaded
                    // around the hits.
                    var column = hitIndices[0] % pendingBatches.groupSize
                    val lastColumn = hitIndices[hitIndices.size - 1] % pendingBatches.groupSize
                    while (column <= lastColumn) {
                        columns.add(column)
                        column++
                    }
                    var firstSlot = hitIndices[0] / pendingBatches.groupSize
                    var lastSlot = hitIndices[hitIndices.size - 1] / pendingBatches.groupSize
                    val ordered = ArrayList<Int>()
                    // the first two time slots are queued first
                    var slot = 0
                    // Slots 0 and 1 are queued ahead of the hit slots.
                    while (slot < 2 && slot < pendingBatches.slotCount) {
                        ordered.addAll(EpgBatchManager.BatchGroup.filterColumns(pendingBatches.getSlotBatches(slot), columns))
                        slot++
                    }
                    val hitSlots = ArrayList<List<Int>>()
                    // The hit slots are laid out position by position, taking each position from
                    // every hit slot in turn.
                    for (hitSlot in Math.max(2, firstSlot)..lastSlot) {
                        hitSlots.add(EpgBatchManager.BatchGroup.filterColumns(pendingBatches.getSlotBatches(hitSlot), columns))
                    }
                    for (index in 0 until pendingBatches.groupSize) {
                        for (slotBatches in hitSlots) {
                            ordered.add(slotBatches[index])
                        }
                    }
                    // then widen outwards from the hit slots, the later slot before the earlier one
                    firstSlot--
                    lastSlot++
                    while (firstSlot >= 2 || lastSlot < pendingBatches.slotCount) {
                        var laterBatches: List<Int>? = null
                        val earlierBatches: List<Int>?
                        if (firstSlot >= 2) {
                            earlierBatches = EpgBatchManager.BatchGroup.filterColumns(pendingBatches.getSlotBatches(firstSlot), columns)
                            firstSlot--
                        } else {
                            earlierBatches = null
                        }
                        if (lastSlot < pendingBatches.slotCount) {
                            if (lastSlot > 2) {
                                laterBatches = EpgBatchManager.BatchGroup.filterColumns(pendingBatches.getSlotBatches(lastSlot), columns)
                            }
                            lastSlot++
                        }
                        for (index in 0 until pendingBatches.groupSize) {
                            if (StringUtils.isNotEmptyCollection(laterBatches)) {
                                ordered.add(laterBatches!![index])
                            }
                            if (StringUtils.isNotEmptyCollection(earlierBatches)) {
                                ordered.add(earlierBatches!![index])
                            }
                        }
                    }
                    // Hits move to the front. Example with groupSize 5 and hits [12, 17]: column
                    // 2, hit slots 2 and 3; the queue holds the hits, then slots 0 and 1, then
                    // slots 4, 5 and onward.
                    ordered.removeAll(hitIndices)
                    ordered.addAll(0, hitIndices)
                    pendingBatchIndices = ordered
                } else {
                    pendingBatchIndices = Collections.emptyList()
                }
            }
            for (batchIndex in pendingBatchIndices) {
                // Indices beyond the region's batch list are dropped.
                if (batchIndex !in 0 until regionBatches.size) continue
                val batch = regionBatches[batchIndex]
                batch.retryCount = batchIndex
                orderedBatchList.add(batch)
            }
            // Without pending hits the region keeps the batch manager's own order.
            if (orderedBatchList.isNotEmpty()) {
                // if we actually have ordered batches, use those instead
                regionBatches = orderedBatchList
            }
            EventHub.getInstance().verbose(EpgLoader.TAG, "GetOrderedBatchList for regionId: {}. Total batches: {}",
                    regionId, regionBatches.size)

            for (batch in regionBatches) {
                if (batch.loading || batch.stale) {
                    continue
                }
                // Batches fetched earlier that need no refresh are queued only when the loader
                // reports them cached.
                if (batch.fetchedAt > 0 && !batch.needsRefresh(now)) {
                    if (!batchLoader.isBatchCached(batch, now)) {
                        continue
                    }
                }
                selectedBatches.add(batch)
            }
            interlaced.add(selectedBatches)
            maxCount = Math.max(maxCount, selectedBatches.size)
            totalQueuedBatches += selectedBatches.size
        }

        val orderedBatches = ArrayList<EpgBatch>(totalQueuedBatches)
        // Round-robin over regions: lists [a1, a2, a3] and [b1] give a1, b1, a2, a3.
        for (loop in 0 until maxCount) {
            for (list in interlaced) {
                if (loop < list.size) {
                    orderedBatches.add(list[loop])
                }
            }
        }
        // now enqueue all batches in order
        if (StringUtils.isEmptyCollection(orderedBatches)) {
            return
        }
        val numberOfBatches = orderedBatches.size
        // Hit and total counts are gathered only for the log line.
        val hitBatches = ArrayList<Int>()
        var totalBatches = 0
        for (regionId in regionList) {
            val pendingBatches = EpgBatchManager.getInstance().getBatchStart(regionId)
            hitBatches.addAll(if (pendingBatches == null)
                Collections.emptyList()
            else
                pendingBatches.pendingBatches)
            totalBatches += EpgBatchManager.getInstance().getRegionBatches(regionId).size
        }
        EventHub.getInstance().verbose(EpgLoader.TAG,
            "*** StartBatchLoading. Currently hit batches: {}. Total batches in epg: {}, queued for loading: {}",
            hitBatches,
            totalBatches,
            numberOfBatches)
        // Every task of this round gets the same timestamp.
        val now = TimeUtils.currentTime()
        var containsPlaceholder = false
        for (batch in orderedBatches) {
            EpgLoader.executor.execute(BatchFetchTask(batchLoader, batch, now))
            // The flag turns true at the first batch that is not a placeholder and stays true, so
            // it ends false only when every queued batch is a placeholder.
            if (batch.placeholder && !containsPlaceholder) {
                continue
            }
            containsPlaceholder = true
        }
        EpgLoader.executor.execute(StaleBatchCleanupTask(batchLoader, containsPlaceholder))
    }

    /**
     * Returns at once when no loader tasks are pending. Otherwise it stores a latch sized to the
     * pending count on the loader, where running tasks can reach it.
     */
    fun stopAndWaitForLoader() {
        if (this.batchLoader != null) {
            if (batchLoader!!.pendingCount.get() == 0) {
                EventHub.getInstance().verbose(EpgLoader.TAG, "Stop and wait called, but no active tasks. Batch Loader is idle.")
                return
            }
            val timeout = 10
            EventHub.getInstance()
                .verbose(EpgLoader.TAG,
                    "Stop and wait called, but {} threads are still busy. Waiting for them to end.",
                    java.lang.Integer.valueOf(batchLoader!!.pendingCount.get()))
            batchLoader!!.latch = CountDownLatch(batchLoader!!.pendingCount.get())
            try {
                // Waits until the latch reaches zero or 10 seconds pass; an interrupt only logs
                // the remaining count.
                batchLoader!!.latch!!.await(timeout.toLong(), TimeUnit.SECONDS)
                EventHub.getInstance().verbose(EpgLoader.TAG, "All threads are stopped, Batch Loader is idle.")
            } catch (e: InterruptedException) {
                EventHub.getInstance()
                    .warn(EpgLoader.TAG,
                        "Stop and wait called, waited for {}, but still {} threads are running. Can't wait forever, something is wrong, app might crash...",
                        java.lang.Integer.valueOf(timeout),
                        java.lang.Integer.valueOf(batchLoader!!.pendingCount.get()))
            }
        }
    }
}
