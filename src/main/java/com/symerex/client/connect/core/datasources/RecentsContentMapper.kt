/*
 * Turns a list of recently watched entries into one stream of resolved content for
 * RecentlyWatchedDataSource. Entries matching what is playing now are dropped unless the owner
 * allows them, and the remaining ids are bucketed by type. Each non-empty bucket becomes its own
 * source: VOD, program and series details from remote services, recordings through
 * RecordingManager, and channels from the EPG cache. The sources are merged, deduplicated,
 * recorded into a shared map and collected into a list, which DataSourceDispatcher combines with
 * the original entries.
 */
package com.symerex.client.connect.core.datasources

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.PlaybackEligibility
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.ott.getLineup
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.PlaybackUtils
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.captions.MediaSessionHolder
import app.flags.FeatureOverrides
import com.symerex.client.connect.core.ServiceAccessor
import query.ContentIdsQuery
import app.recents.RecentsEntry
import app.recents.RecentsQuery
import io.reactivex.rxjava3.schedulers.Schedulers
import app.session.MediaSession
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

/**
 * Used as an Rx mapping function: apply takes the raw recents list and returns an Observable,
 * reading flags from the owner and clearing its needsRefresh.
 */
class RecentsContentMapper(owner: RecentlyWatchedDataSource, recentsFilter: RecentsQuery) : Function<Any, Any> {
    /**
     * Supplies includeCurrentlyPlaying, showAllVod and maxVodItems, and is passed to
     * DataSourceDispatcher for the final combine.
     */
    @JvmField
    val owner: RecentlyWatchedDataSource
    @JvmField
    val recentsFilter: RecentsQuery

    init {
        this.owner = owner
        this.recentsFilter = recentsFilter
    }

    /**
     * Maps the given recents entries to a stream of their content.
     *
     * @param recents the recents entries
     * @return the stream of resolved content
     */
    override fun apply(recents: Any): Any {
        val itemList: List<RecentsEntry> = recents as List<RecentsEntry>
        // Empty input returns an empty Observable at once, so needsRefresh stays unchanged and no
        // service is called.
        if (StringUtils.isEmpty(itemList)) {
            return io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
        }
        /*
            Prepare manifest entries
         */
        owner.needsRefresh = false
        // Picks the id of what is streaming: the live content id; for a recording, its id if
        // RecordingUtils still knows it, else the content id; the content id for other types; with
        // no session, the last played content id.
        val mediaSession: playback3.PlaybackSessionModel? = MediaSessionHolder.getInstance().getCurrentSessionInfo()
        val currentStreamingId: String?
        currentStreamingId = if (mediaSession != null) {
            when (mediaSession.mediaType) {
                MediaConstants.MEDIA_TYPE.LIVE -> {
                    mediaSession.primaryContent.contentId
                }
                MediaConstants.MEDIA_TYPE.RECORDING -> {
                    if (RecordingUtils.getRecording(mediaSession.getRecording().id) != null) {
                        mediaSession.getRecording().id
                    } else {
                        mediaSession.primaryContent.contentId
                    }
                }
                else -> {
                    mediaSession.primaryContent.contentId
                }
            }
        } else {
            PlaybackUtils.getLastContentId()
        }
        val justWatchedLiveId: String? = PlaybackEligibility.getPlayingLiveChannelId()
        val channelIds: MutableList<String> = ArrayList<String>()
        val recordingIds: MutableList<String> = ArrayList<String>()
        val programIds: MutableList<String> = ArrayList<String>()
        val vodIds: MutableList<String> = ArrayList<String>()
        val seriesIds: MutableList<String> = ArrayList<String>()
        for (entry: RecentsEntry in itemList) {
            val filterRecent: Boolean
            val item: RecentsListItem = entry.item
            // An entry is flagged when it is the playing live channel, or when its ref_id equals
            // currentStreamingId ignoring case; e.g. streaming "abc" flags a vod entry "ABC".
            if ("channel".equals(item.ref_type, ignoreCase = true) && justWatchedLiveId != null && justWatchedLiveId.equals(item.ref_id, ignoreCase = true)) {
                // omit just watched live channel
                EventHub.getInstance().debug("y1", "Excluding currently playing live mode channel ID: " + justWatchedLiveId)
                filterRecent = true
            } else if (currentStreamingId == null || !currentStreamingId.equals(item.ref_id, ignoreCase = true)) {
                filterRecent = false
            } else {
                // stream in progress
                EventHub.getInstance().debug("y1", "Excluding currently playing content ID: " + currentStreamingId)
                filterRecent = true
            }
            // Flagged entries survive only if the owner's includeCurrentlyPlaying is true;
            // unflagged entries start as kept.
            var keepRecent: Boolean = if (filterRecent) {
                owner.includeCurrentlyPlaying
            } else {
                true
            }
            // Series entries whose lineup is not "bte2" are dropped whatever the flag above says;
            // this ref_type match is case-sensitive.
            if (item.ref_type.equals("series") && !item.lineup.equals("bte2")) {
                EventHub.getInstance().debug("y1", "Excluding Non OTT Series Recents: " + item.ref_id)
                keepRecent = false
            }
            if (!keepRecent) {
                continue
            }
            val id: String = item.ref_id
            val type: String = item.ref_type
            // Ids are bucketed by ref_type ignoring case, keeping recents order within each
            // bucket; any other type is dropped without a log.
            if ("recording".equals(type, ignoreCase = true)) {
                recordingIds.add(id)
            } else if ("vod".equals(type, ignoreCase = true)) {
                vodIds.add(id)
            } else if ("program".equals(type, ignoreCase = true)) {
                programIds.add(id)
            } else if ("channel".equals(type, ignoreCase = true)) {
                channelIds.add(id)
            } else if ("series".equals(type, ignoreCase = true)) {
                seriesIds.add(id)
            }
        }
        // Written by DispatchAdapter as items pass and read later by DataSourceDispatcher; a new
        // map per apply call keeps calls from sharing entries.
        val filterMap: MutableMap<Any?, Any?> = HashMap<Any?, Any?>()
        // Starts empty so each non-empty bucket can be merged in; if no bucket adds a source, the
        // final list is empty.
        var manifestStream: Observable<*> = io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE

        /*
        Query manifest entries
         */
        if (!vodIds.isEmpty()) {
            // VOD is fetched only when the owner shows all VOD or VOD is playable in the current
            // in-home state; otherwise VOD entries yield nothing.
            if (owner.showAllVod ||
                PlaybackEligibility.isVodPlayable(PlaybackEligibility.isUserInHome())
            ) {
                // limit number of entries
                val idList: MutableList<String> = if ((owner.maxVodItems != -1 && vodIds.size > owner.maxVodItems)) {
                    vodIds.subList(0, owner.maxVodItems)
                } else {
                    vodIds
                }
                // Create our query object
                val contentQuery: ContentIdsQuery = ContentIdsQuery(idList)
                // Query the manifest
                val vodManifest: Observable<*> = AppManager.instance.getContentService().getContentDetails(contentQuery)
                    .flatMap(RecentsFunctions(4)).map(ContentMapFunctions(1)).subscribeOn(Schedulers.io())
                // Merge subscribes to every source, each on an io thread, so items of different
                // types can interleave in any order.
                manifestStream = Observable.merge(manifestStream, vodManifest)
            }
        }
        if (!recordingIds.isEmpty()) {
            val userViewableLineupsDisabled: Boolean
            // In home, recordings are always processed; out of home, the client config flag
            // enable_play_recordings_ooh decides, so true here means proceed.
            if (!PlaybackEligibility.isUserInHome()) {
                if (FeatureOverrides.Overrides2.isRecordingOohOverride == true) {
                    FeatureOverrides.checkKey(R.string.pref_enable_play_recordings_ooh)
                }
                userViewableLineupsDisabled = ServiceAccessor.getClientConfig().getBoolean("enable_play_recordings_ooh")
            } else {
                userViewableLineupsDisabled = true
            }
            if (userViewableLineupsDisabled) {
                val playabilityReason: PlaybackEligibility.PlaybackRules =
                    if (PlaybackEligibility.isUserInHome()) PlaybackEligibility.inHomeWithRecordings else PlaybackEligibility.outOfHomeWithRecordings
                val completedRecordings: MutableList<Recording>
                if (StringUtils.isEmpty(recordingIds)) {
                    completedRecordings = Collections.emptyList()
                } else {
                    completedRecordings = ArrayList<Recording>()
                    for (id: String in recordingIds) {
                        // Recordings unknown to RecordingUtils or not available under the rules
                        // for the user's location are skipped.
                        val rec: Recording? = RecordingUtils.getRecording(id)
                        if (rec != null && playabilityReason.isRecordingAvailable(rec, null)) {
                            completedRecordings.add(rec)
                        }
                    }
                }
                // No request is made when every recording was filtered out.
                if (StringUtils.isNotEmpty(completedRecordings)) {
                    val recordingContent: Observable<*> = RecordingManager.fetchRecordingsInBatches(completedRecordings)
                        .flatMapIterable(RecordingMapFunctions(3)).subscribeOn(Schedulers.io())
                    manifestStream = Observable.merge(manifestStream, recordingContent)
                }
            }
        }

        if (!programIds.isEmpty()) {
            // All program ids go in one request as a joined string; the lineup is sent only when
            // getLineup() has text, else null.
            val programsStream: Observable<*> = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                AppManager.mainController.getGuideApi().getProgramByIds(
                    StringUtils.join(programIds),
                    if (StringUtils.hasText(getLineup())) getLineup() else null
                )
            ).flatMap(com.symerex.client.connect.core.recording.ProgramsExtractor)
            val itemsMapper = androidx.media3.exoplayer.c0_2(0)
            // Stages are built directly from operator classes: itemsMapper is the filter
            // predicate, detailFunction the first map, then a second map, like chained
            // filter().map().map().
            val programItems = io.reactivex.rxjava3.internal.operators.observable.ObservableFilter(programsStream, itemsMapper)
            val detailFunction = DetailFunctions(1)
            val programContent: Observable<*> = io.reactivex.rxjava3.internal.operators.observable.ObservableMap(programItems, detailFunction)
                .map(androidx.media3.exoplayer.c0_2(5)).subscribeOn(Schedulers.io())
            manifestStream = Observable.merge(manifestStream, programContent)
        }
        // Add channels from the EPG cache.
        if (!channelIds.isEmpty()) {
            val epgCacheItems: MutableList<ContentData> = ArrayList<ContentData>()
            for (id: String in channelIds) {
                // Channels resolve synchronously from the EPG repository with no network call; ids
                // it does not know are skipped.
                val channel: EpgChannel? = AppManager.mainController.epgRepository.getChannelById(id)
                if (channel == null) {
                    continue
                }
                epgCacheItems.add(ContentDataFactory.fromChannel(channel))
            }
            val epgContent = Observable.fromIterable(epgCacheItems)
            manifestStream = Observable.merge(manifestStream, epgContent)
        }

        if (!seriesIds.isEmpty()) {
            // Series details are requested for all series ids joined into one string, with the
            // default cache time and a null Boolean argument.
            val cacheTime: String = MobiRestConnector.CACHE_TIME_DEFAULT
            val seriesContent = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(
                AppManager.mainController.getGuideApi()
                    .getSeriesDetails(cacheTime, StringUtils.join(seriesIds), null as Boolean?)
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).flatMap(DetailFunctions(0) as Function<Any, Observable<Any>>).map(androidx.media3.exoplayer.c0_2(4))
            manifestStream = Observable.merge(manifestStream, seriesContent)
        }
        // Drops items whose ContentIdExtractor key was already seen, using a new HashSet per
        // subscription, so content resolved by two sources passes once.
        val keySelector = com.symerex.client.connect.core.recording.ContentIdExtractor
        val keySetSupplier = Functions.createHashSet<String>()
        val distinctStream = io.reactivex.rxjava3.internal.operators.observable.ObservableDistinct(manifestStream as Observable<Any>, keySelector, keySetSupplier)
        // DispatchAdapter is the onNext callback, writing each distinct item into filterMap.
        val collector = DispatchAdapter(filterMap, 0)
        // Only observes errors: an error from any merged source still propagates and fails the
        // whole list.
        val errorHandler: io.reactivex.rxjava3.functions.Consumer<Any> = Functions.emptyConsumer()
        val completeAction: io.reactivex.rxjava3.functions.Action = Functions.EMPTY_ACTION
        // doOnEach runs its callback before forwarding each item and toList emits only on
        // completion, so filterMap is complete when DataSourceDispatcher receives the list.
        val dedupedStream = io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach(distinctStream, collector, errorHandler, completeAction, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION).toList()

        // Collect all resolved parts, then combine them with the original recents entries.
        return SingleFlatMapObservable(dedupedStream, DataSourceDispatcher(1, owner, itemList, filterMap) as Function<List<Any>, Observable<ContentData>>)
    }
}
