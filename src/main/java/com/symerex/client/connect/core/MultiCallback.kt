package com.symerex.client.connect.core

import alert.AlertEmitter
import alert.AlertInfo
import alert.EasAlertFragment
import alert.EasAlertService
import android.util.TimingLogger
import androidx.media3.exoplayer.c0_2
import app.epg.browse.ProgramItem
import app.callback.CallbackDispatcher2
import com.symerex.client.connect.core.aggregator.rest.AggregatorRequest
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.NetworkDataSource
import com.symerex.client.connect.core.datasources.VodDataSource
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.lifecycle.SessionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.alert.EmergencyAlertEvent
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.recording.RecordingActionManager
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.sequencer.tasks.DeviceStatusCheck
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.RecordingsSeeAllActivity
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsListFragment
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.hpt.ui.AdCarouselRow
import com.symerex.client.connect.tv.settings.recording.RecordAssetOptionPresenter
import com.symerex.client.rest.data.Navigator
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.sharedref.SharedRef
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.mixed.SingleFlatMapObservable
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate
import java.util.LinkedList
import java.util.Locale
import kotlin.math.min
import app.mainmenu.MainMenuFragment
import playback3.PlaybackSessionModel
import playback3.PlaybackSessionModelFetcher
import app.recents.RecentsRepositoryImpl
import app.connect.search.SearchResults
import app.recording.series.ScheduledEpisodesFragment

/**
 * Shared callback object; [kind] selects which handler runs for the captured [target].
 */
class MultiCallback(val target: Any, val kind: Int) : io.reactivex.rxjava3.functions.Consumer<Any>, io.reactivex.rxjava3.functions.Predicate<Any>, io.reactivex.rxjava3.functions.Function<Any, Any>,
    rx.functions.Action1<Any?>, RecordingListener {

    /**
     * Each branch casts target and args to the types its kind expects, so a kind paired with the
     * wrong target throws ClassCastException; kinds 0, 1 and any value above 8 all reach the
     * MainMenuFragment branch at the end.
     */
    override fun accept(args: Any) {
        when (kind) {
            2 -> {
                val mode = target as EpgDmaManager.EpgDmaMode
                val hitDetails = args as SearchHitDetails
                // The channel is looked up only when the search hit lacks one, using the program's
                // channel_id under the captured EPG mode; if the lookup returns null, the channel
                // stays null.
                if (hitDetails.result.channel == null) {
                    val epgChannel = AppManager.mainController.getEpgRepository()
                        .getChannel(hitDetails.result.program.channel_id, mode)
                    hitDetails.result.channel = epgChannel?.channelData
                }
            }
            3 -> {
                val logger = target as TimingLogger
                // The argument is ignored; a split is added for every call. Kind 3 of apply
                // installs this as the per-item consumer, so one split is logged per emitted
                // catchup result.
                logger.addSplit("fetch catchup recording")
            }
            4 -> {
                val pm = target as ProfileAvatarManager
                val contentDataList = args as List<ContentData>
                // The emitted list replaces the manager's current items rather than being merged
                // into them.
                pm.contentItems = contentDataList
            }
            5 -> {
                val fragment = target as LiveFragment
                val e = args as Throwable
                // The message may be null. Loading is hidden after logging, so the indicator is
                // cleared on failure too.
                EventHub.getInstance().error("LiveFragment", e.message)
                fragment.hideLoading()
            }
            6 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.resetPlayback()
            }
            7 -> {
                val activity = target as RecordingsSeeAllActivity
                // This branch only sets the flag and performs no reload itself.
                activity.needsRefresh = true
            }
            8 -> {
                val fragment = target as EasAlertFragment
                val audioLoop = args as Boolean
                // A fragment that is already dismissed is skipped, so the end of audio playback
                // cannot schedule a second dismissal; the loop flag is passed through unchanged.
                if (!fragment.dismissed) {
                    EventHub.getInstance().debug("f", "WAV file playback completed")
                    fragment.scheduleDismiss(audioLoop)
                }
            }
            else -> {
                val fragment = target as MainMenuFragment
                val adCarouselRow = args as AdCarouselRow
                fragment.replaceAds(adCarouselRow, true)
                // The non-null assertion throws if the fragment has no ad model at this point.
                val ad = fragment.adDataModel!!
                // An existing subscription is disposed only while it is still live; the reference
                // is then cleared and the model reset, so the next load starts from a clean state.
                if (ad.disposable != null && ad.disposable?.isDisposed()?.not() == true) {
                    ad.disposable?.dispose()
                }
                ad.disposable = null
                ad.reset()
                // A reload is requested only when the fragment is resumed and the new row carries
                // no ads.
                if (fragment.resumed && StringUtils.isEmpty(adCarouselRow.ads)) {
                    fragment.refreshAds()
                }
            }
        }
    }

    /**
     * Kinds 1 to 8 each return from their own branch; kind 0 and any unlisted kind fall through to
     * the recents handling after the when.
     */
    override fun apply(args: Any): Any {
        when (kind) {
            1 -> {
                val source = target as NetworkDataSource
                val list = args as List<Navigator>
                // For an empty navigator list the result is the empty observable, which completes
                // without emitting anything.
                if (!StringUtils.isEmpty(list)) {
                    val iterator = list.iterator()
                    // Names are appended in place to the source's cached list, so the cache also
                    // keeps names added by earlier calls.
                    val navigators = source.cachedItems

                    while (iterator.hasNext()) {
                        val nav = iterator.next()
                        // Only entries of the PROVIDER_NETWORKS navigator are collected. valueOf
                        // throws IllegalArgumentException for a name that matches no Facet
                        // constant, and that fails the stream.
                        if (SearchRequest.Facet.valueOf(nav.name.uppercase(Locale.getDefault())) == SearchRequest.Facet.PROVIDER_NETWORKS) {
                            for (navEntry in nav.entries) {
                                navigators.add(navEntry.name)
                            }
                        }
                    }
                    // At most the first 30 cached names are requested. For example, 45 cached
                    // names give indices 0 to 29, while 12 names are all sent; subList returns a
                    // view of the cache, not a copy.
                    val provisionedNetworkList = navigators.subList(0, min(30, navigators.size))
                    val networkInterface = AppManager.mainController.getNetworkRepository()
                    // The network fetch is a Single, and its result is flattened into an
                    // Observable by the dispatcher that was built with the same source and kind 1.
                    return SingleFlatMapObservable(
                        networkInterface.fetchNetworks(provisionedNetworkList as List<String>),
                        CallbackDispatcher2(
                            source,
                            1
                        ) as io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>
                    )
                } else {
                    return io.reactivex.rxjava3.internal.operators.observable.ObservableEmpty.INSTANCE
                }
            }
            2 -> {
                val dataSource = target as VodDataSource
                val results = args as SearchResults?
                dataSource.hasNext = false
                // Null results, null contents or empty contents become a DATA_ERROR failure;
                // otherwise each content item is emitted in order.
                return if (results != null && results.contents?.iterator()?.hasNext() == true) {
                    io.reactivex.rxjava3.core.Observable.fromIterable(results.contents)
                } else {
                    io.reactivex.rxjava3.core.Observable.error(SimpleException(ErrorType.DATA_ERROR))
                }
            }
            3 -> {
                val timeLog = target as TimingLogger
                val psm = args as PlaybackSessionModel
                val primaryContent = psm.liveContent
                val programData = primaryContent.programData

                // The catchup lookup runs only when catchup or start-over is enabled. Otherwise
                // Optional.None is emitted, so downstream still receives exactly one item.
                return if (programData.is_catchup_enabled || programData.is_startover_enabled) {
                    // The fetch is subscribed on the IO scheduler and its results are delivered on
                    // the Android main thread.
                    val subscribed = RecordingUtils.fetchCatchupRecording(primaryContent.contentId)
                        .toObservable()
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    // The kind 3 callback runs as the onNext handler, and the other handlers do
                    // nothing; errors are then passed to c0_2(10) through onErrorResumeNext
                    // instead of ending the stream.
                    io.reactivex.rxjava3.internal.operators.observable.ObservableDoOnEach(
                        subscribed,
                        MultiCallback(timeLog, 3),
                        Functions.emptyConsumer(),
                        Functions.EMPTY_ACTION, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION
                    ).onErrorResumeNext(
                        c0_2(
                            10
                        ) as io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.Observable<Nothing>>
                    )
                } else {
                    io.reactivex.rxjava3.core.Observable.just(Optional.None)
                }
            }
            4 -> {
                val psm = target as PlaybackSessionModel
                val content = args as ContentData
                // The same model instance is returned with its secondary content set, so the chain
                // continues with the mutated object.
                psm.secondaryContent = content
                return psm
            }
            5 -> {
                val model = args as PlaybackSessionModel
                val primaryContent = model.primaryContent
                // A non-empty group key triggers the series fetch for that key; without one, the
                // model is wrapped unchanged in a Single.
                return if (StringUtils.isNotEmpty(primaryContent.groupKey)) {
                    PlaybackSessionModelFetcher.fetchSeriesModel(primaryContent.groupKey, model)
                } else {
                    io.reactivex.rxjava3.core.Single.just(model)
                }
            }
            6 -> {
                val uuids = target as LinkedList<SharedRef>
                val searchHitDetails = args as SearchHitDetails
                // A queued shared ref is used only when the hit has a shared_ref and the queue is
                // not empty; pop removes it. For example, with a queue of [a, b], three such hits
                // yield a, b and then a result built from the third hit itself.
                return if (searchHitDetails.result.shared_ref == null || uuids.size <= 0) {
                    ContentDataFactory.fromSearchResult(searchHitDetails.result)
                } else {
                    ContentDataFactory.fromSharedRef(uuids.pop())
                }
            }
            7 -> {
                val action = target as RecordingActionManager.Toggle
                val data = args as ContentData
                // Missing programData becomes an IllegalArgumentException. Any error is first
                // handed to the dispatcher built with the toggle and kind 2, then swallowed by
                // alwaysTrue, so the returned Completable always completes.
                return io.reactivex.rxjava3.internal.operators.completable.CompletableOnErrorComplete(
                    (data.programData?.let {
                        RecordingManager.scheduleProgramRecording(it, null, "delete", false)
                    } ?: io.reactivex.rxjava3.core.Completable.error(IllegalArgumentException("Can not perform Delete Recording Operation")))
                        .doOnError(CallbackDispatcher(action, 2)), io.reactivex.rxjava3.internal.functions.Functions.alwaysTrue()
                )
            }
            8 -> {
                val alertService = target as EasAlertService
                val alert = args as AlertInfo
                // The event is published for every alert, even when an alert fragment is already
                // showing.
                EventHub.getInstance().publish(EmergencyAlertEvent())
                val f = (alertService.player as FragmentNavigator).currentFragment
                // When an alert fragment is already current, the result completes at once.
                // Otherwise a new fragment is emitted through AlertEmitter, and ignoreElements
                // lets only completion or error reach the caller.
                return if (f is EasAlertFragment) {
                    io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                } else {
                    io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable(
                        ObservableCreate(AlertEmitter(alertService, EasAlertFragment(), alert))
                    )
                }
            }
        }
        val repo = target as RecentsRepositoryImpl
        val result = args as List<*>
        // A change signal is sent only when the subject is non-null, and the list is returned
        // unchanged.
        repo.changes?.onNext(true)
        return result
    }

    /**
     * Kind 0 handles a device status failure; every other kind treats target as a function,
     * invokes it with t and discards its result.
     */
    override fun call(t: Any?) {
        when (kind) {
            0 -> {
                run {
                    val check = target as DeviceStatusCheck
                    val e = t as Throwable
                    EventHub.getInstance().warn("DeviceStatusCheck", "Device Status check error! " + e.message + "}")
                    // The listener is notified only when one is set, and the task is marked
                    // complete even though the check failed.
                    check.statusListener?.onFailure(e)
                    check.taskComplete()
                }
            }
            else -> {
                val func = target as (Any?) -> Any?
                func.invoke(t)
            }
        }
    }

    /**
     * Every branch acts only when isSuccess is true, so failed state changes are ignored.
     */
    override fun onRecordingStateChanged(state: Int, isSuccess: Boolean) {
        when (kind) {
            1 -> {
                val fragment = target as ScheduledEpisodesFragment
                if (isSuccess) {
                    when (state) {
                        // State 2 always reloads the schedule, and state 6 reloads it only if the
                        // series still has a scheduled recording; all other states are ignored.
                        2 -> fragment.loadSchedule()
                        6 -> {
                            val seriesId = fragment.recordingStatus.seriesId
                            var hasSchedule = false
                            val recordings = RecordingUtils.getRecordingsForSeries(seriesId)
                            if (StringUtils.hasItems(recordings)) {
                                val iterator = recordings.iterator()
                                while (iterator.hasNext()) {
                                    // The scan stops at the first scheduled recording. If none is
                                    // found, or the series has no recordings, the UI fragment is
                                    // popped instead.
                                    if (RecordingUtils.isRecordingScheduled(iterator.next())) {
                                        hasSchedule = true
                                        break
                                    }
                                }
                            }
                            if (hasSchedule) {
                                fragment.loadSchedule()
                            } else {
                                (fragment.uiFragmentInterface as FragmentNavigator).popAndShowUIFragment()
                            }
                        }
                    }
                }
            }
            0 -> {
                val fragment = target as SeriesRecordingsListFragment
                if (isSuccess) {
                    // After state 6, a scheduled-recording list closes its activity; every other
                    // successful state resets the fragment and reloads the series recordings.
                    if (state == 6 && fragment.isScheduledRecording) {
                        fragment.requireActivity().finish()
                    } else {
                        fragment.resetState()
                        fragment.loadSeriesRecordings()
                    }
                }
            }
            else -> {
                // This branch handles any kind other than 0 and 1.
                val presenter = target as RecordAssetOptionPresenter
                if (isSuccess) {
                    (presenter.actionListener as FragmentNavigator).doPop(true)
                }
            }
        }
    }

    override fun test(t: Any): Boolean {
        when (kind) {
            0 -> {
                val aggregatorRequest = target as AggregatorRequest
                val tile = t as AggregatorTileListResponse.Tiles
                // Tile names are matched against the request identifier without regard to case.
                return tile.tile_name.equals(aggregatorRequest.getTileIdentifier(), true)
            }
            1 -> {
                val regionList = target as List<String>
                val programItem = t as ProgramItem
                // An empty region list accepts every program; otherwise only programs whose
                // channel region is in the list pass.
                return if (StringUtils.isNotEmptyList(regionList)) regionList.contains(programItem.epgChannel.region) else true
            }
            else -> {
                // The test passes unless the session flag is stored as true, so a missing key or a
                // false value passes. A non-null value that is not a Boolean throws
                // ClassCastException.
                val shown = SessionManager.getInstance().sessionData["quickChannelChangeInfoShown"]
                return !(shown != null && shown as Boolean)
            }
        }
    }
}
