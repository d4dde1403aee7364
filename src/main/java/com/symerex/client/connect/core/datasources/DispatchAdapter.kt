/*
 * Routes reactive-stream callbacks for many unrelated screens and data stores through one class.
 * Each instance holds a target object and an integer kind, and accept, apply and call branch on
 * that kind, casting the target and the incoming value to the types that branch expects. The same
 * kind number selects unrelated work in each of the three methods, so an instance is meaningful
 * only for the role its creator picked. accept and call consume values for side effects such as
 * filling maps, updating views, logging errors and swapping caches, while apply turns a value into
 * a new value or stream and never returns null. Nothing is kept between calls beyond what each
 * branch writes into its target.
 */
package com.symerex.client.connect.core.datasources

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import app.tv.details.BrowseBaseFragment
import bratera.PlaybackCheck
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.epg.EpgRepository
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.ProgramKey
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.models.AssetsModelBase
import com.symerex.client.connect.core.models.SeasonsModel
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.models.SharedAssetsModel
import com.symerex.client.connect.core.postroll.PostrollEpisodes
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.LoginStatusChangeController
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.modules.InlineInfoModule
import com.symerex.client.connect.tv.playback.PlaybackHelper
import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.rest.data.OfferData
import com.symerex.client.rest.data.Profile
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import app.clientconfig.ContextLoader
import com.symerex.client.connect.tv.playback.PlaybackController
import movies2.RecordingDetailsFragment
import app.dialog.SimpleAlertDialog
import app.player.LivePlayer
/* For the guide role kept as text below:
import com.symerex.client.connect.core.epg.EpgUpdate
import guide.GuideFragment
import guide.GuideTask
import screens.ConnectFragment
*/
import io.objectbox.Cursor
import app.captions.MediaSessionHolder
import modules.BaseModuleChildActivity
import app.offers.CatalogEntry
import app.offers.OfferCache
import org.json.JSONObject
import app.deferred.SeasonPresenter as PagePresenter
import app.purchase.ContentPurchaseChecker
import app.recents.RecentsEntry
import recents.RecentsSynchronizer
import app.callback.PlaybackSource
import app.sections.DataSourceSection
import playback3.PlaybackSessionModel
import playback3.PlaybackSessionModelFetcher
import recents.RecentsRepository
import java.util.LinkedList

// Shared consumer, function and action whose behaviour is chosen by the kind given at construction.
class DispatchAdapter(@JvmField val target: Any?, @JvmField val kind: Int) :
    io.reactivex.rxjava3.functions.Consumer<Any>, io.reactivex.rxjava3.functions.Function<Any, Any>, rx.functions.Action1<Any?> {

    /**
     * Handles RxJava 3 consumer events; a target or value of the wrong type for the kind fails
     * with a ClassCastException at the cast.
     */
    override fun accept(o: Any) {
        when (kind) {
            0 -> {
                val map = target as MutableMap<Any?, Any?>
                val data = o as ContentData
                // Entries are keyed by content id, so a later item with the same id replaces an
                // earlier one.
                map[data.contentId] = data
            }
            1 -> {
                val presenter = target as PagePresenter
                val e = o as Throwable
                presenter.view.showError(e)
            }
            2 -> {
                val repository = target as EpgRepository
                val list = o as List<EpgChannel>?
                if (StringUtils.isNotEmpty(list)) {
                    repository.setChannels(list!!)
                }
                EventHub.getInstance().debug("f0", "getSyncedChannelsFromAllRegions: sendChannelsToSubscribers")
                // Both the subject and the publisher are fed while holding the repository lock, so
                // other code synchronizing on that lock sees the two emissions together.
                synchronized(repository.lock) {
                    repository.channelsSubject.onNext(list)
                    repository.channelsPublisher.onNext(list)
                }
            }
            3 -> {
                // The cached program is known: playback ends with an end event for it.
                LivePlayer.endPlaybackForProgram(target as LivePlayer, o as ProgramKey)
                /* The guide screen's EPG-update role; the guide classes are not in this tree:
                val fragment: ConnectFragment = target as GuideFragment
                val update = o as EpgUpdate
                // Skips scheduling guide work once the fragment is destroyed.
                if (!fragment.destroyed) {
                    val task = GuideTask(0, fragment, update)
                    io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(task).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation()).subscribe()
                }
                */
            }
            4 -> {
                val model = target as SeasonsModel
                val data = o as ContentData
                // Episodes are grouped by season number. The first episode of season "2" creates
                // an empty list under key "2", and that episode and each later one from the season
                // are appended to it. An episode without a season number is skipped.
                val seasonNumber = ContentDataUtils.getSeasonNumber(data)
                if (StringUtils.hasText(seasonNumber)) {
                    if (!StringUtils.isBlank(seasonNumber) && !model.episodesBySeason.containsKey(seasonNumber)) {
                        model.episodesBySeason.put(seasonNumber, ArrayList<ContentData>())
                    }
                    (model.episodesBySeason.get(seasonNumber) as MutableList<ContentData>).add(data)
                }
            }
            5 -> {
                val fragment = target as LiveFragment
                // The periodic refresh reloads the tab for the current time.
                fragment.onTabSelected()
            }
            6 -> {
                (target as LoginStatusChangeController).onStatusChanged(false)
            }
            7 -> {
                (target as FragmentNavigator).handleError()
            }
            8 -> {
                val fragment = target as BrowseBaseFragment
                val e = o as Throwable
                EventHub.getInstance().error("b", "Error occurs during loadData() : {}", e)
                // Playback is marked inactive before network availability is logged and the error
                // is shown.
                fragment.setPlaybackActive(false)
                EventHub.getInstance().debug(
                    "NET003DEBUG",
                    "error occurred during loadData (BrowseBaseFragment): {} - network available: {}", e,
                    NetworkUtil.isNetworkAvailable(fragment.context)
                )
                fragment.showError(e)
            }
            9 -> {
                val task = target as InlineInfoModule.InjectTask
                val result = o as PlaybackSource
                val data = result.current
                val module = task.module
                // With content present the result is injected inline. Otherwise the failure is
                // logged and, if the anchor view still exists, it is made clickable again and a
                // localized unavailable message is toasted.
                if (data != null) {
                    InlineInfoModule.injectInline(module, result)
                } else {
                    val hub = EventHub.getInstance()
                    hub.error("j", "Error while injecting inline: empty content data")
                    val anchor: View? = module.anchorView
                    // The toast needs the anchor's context, so nothing is shown when the anchor is
                    // gone.
                    if (anchor != null) {
                        anchor.isClickable = true
                        ToastHelper.show(
                            module.anchorView.context,
                            (AppManager.component as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.unavailable)
                        )
                    }
                }
            }
            else -> {
                // Reconciles the server's recents list with the recents stored locally for the
                // current user.
                val synchronizer = target as app.recents.RecentsRepositoryImpl
                val list = o as MutableList<RecentsEntry>?
                // Local recents newer than the newest server entry are kept; older ones are removed.
                val latestTime: Long = if (StringUtils.isNotEmpty(list)) list!![0].item.creation_time else -1L
                val profileId = synchronizer.userId
                val repository: RecentsRepository = synchronizer.cache
                val recents: List<RecentsData> = repository.findByProfile(profileId)
                val stale = ArrayList<RecentsData>()
                val newerRefIds = ArrayList<String>()
                // Example: the first server entry was created at 100, and local recents were
                // created at 150 (ref X) and 80 (ref Y). X is kept and its ref remembered, while Y
                // is marked stale. A null or empty server list gives a cutoff of -1, so every
                // local recent with a non-negative creation time counts as newer.
                for (recent in recents) {
                    if (recent.created_time > latestTime) {
                        newerRefIds.add(recent.ref_id!!)
                        continue
                    }
                    stale.add(recent)
                }
                val box = repository.recentsBox
                // Stale local recents are deleted from the box in one call, which is skipped when
                // there are none.
                if (!stale.isEmpty()) {
                    box.remove(stale)
                }
                // Server entries superseded by newer local recents are dropped before saving.
                if (!StringUtils.isEmpty(newerRefIds)) {
                    // Entries are removed in place through the iterator, so the trimmed server
                    // list is the one passed to saving; in the example, server entries with ref X
                    // are dropped.
                    val iterator = list!!.iterator()
                    while (iterator.hasNext()) {
                        if (newerRefIds.contains(iterator.next().item.ref_id)) {
                            iterator.remove()
                        }
                    }
                }
                // The remaining server entries are written in one store transaction for the
                // profile. A null list saves nothing, but the sync is still logged.
                if (list != null) {
                    val saveTask = androidx.emoji2.text.RecentsEntrySaver(4, list, repository, profileId)
                    repository.boxStore.runInTx(saveTask)
                }
                RecentsSynchronizer.LOG.debug("Synchronized Recents.")
            }
        }
    }

    /**
     * Maps a value for an RxJava 3 function. Some kinds return an Observable or Completable for
     * flat-mapping, and others return a plain value.
     */
    override fun apply(o: Any): Any {
        // This error type is used by every branch below that builds a SimpleException.
        val type = ErrorType.DATA_ERROR
        val result: Any? = when (kind) {
            0 -> {
                val response = o as AggregatorTileListResponse
                // An empty tile list becomes an error stream carrying the localized no-data
                // message rather than an empty stream.
                if (StringUtils.isEmpty(response.tiles)) {
                    io.reactivex.rxjava3.core.Observable.error(
                        SimpleException(
                            type,
                            (AppManager.component as ConnectComponentImpl).getNetworkConfig().getResolvedString(R.string.no_data_error)
                        )
                    )
                } else {
                    for (tileIndex in response.tiles) {
                        var tileName: String = tileIndex.tile_name
                        // Builds a lookup key from the tile name, lowercased with the default
                        // locale. "Top Picks!" becomes "top_picks_" and then
                        // "aggregator_top_picks_". A non-empty localized string for that key
                        // replaces the name; otherwise the original name stays.
                        val tempID = tileName.lowercase(java.util.Locale.getDefault()).replace("[^A-Za-z0-9]".toRegex(), "_")
                        val tileID = "aggregator_$tempID"
                        val localized = (AppManager.component as ConnectComponentImpl).getNetworkConfig().getStringByKey(tileID)
                        if (!localized.isEmpty()) {
                            tileName = localized
                        }
                        // The tile is updated in place, so the response itself carries the
                        // localized names that are then emitted one tile at a time.
                        tileIndex.tile_name = tileName
                    }
                    io.reactivex.rxjava3.core.Observable.fromIterable(response.tiles)
                }
            }
            1 -> {
                val tiles = o as AggregatorTileListResponse.Tiles
                val data: ArrayList<Any> = ArrayList()
                // A header item with the group's name comes before its tiles, so the stream emits
                // the header and then one item per tile, in order.
                data.add(ContentDataFactory.createHeader(tiles.tile_name, null))
                for (tile: Tile in tiles.tile_items) {
                    data.add(ContentDataFactory.fromTile(tile))
                }
                io.reactivex.rxjava3.core.Observable.fromIterable(data)
            }
            2 -> {
                val source = target as MarketingContentDataSource
                val tiles = o as AggregatorTileListResponse.Tiles
                // Loading is cleared before the outcome is known, so the source stops loading
                // whether items or an error follow.
                source.loading = false
                if (StringUtils.hasItems(tiles.tile_items)) {
                    io.reactivex.rxjava3.core.Observable.fromIterable(tiles.tile_items)
                } else {
                    io.reactivex.rxjava3.core.Observable.error(SimpleException(type, source.marketingService.getResolvedString(R.string.no_data_error)))
                }
            }
            3 -> (target as ProfileManager).updateProfileCompletable(o as Profile)
            4 -> {
                val check = target as PlaybackCheck
                val allowed = o as Boolean
                // An allowed check completes at once. A refused one fails with a PlaybackException
                // carrying the check's type.
                if (allowed) io.reactivex.rxjava3.internal.operators.completable.CompletableEmpty.INSTANCE
                else io.reactivex.rxjava3.core.Completable.error(PlaybackException(check.getType()))
            }
            5 -> {
                val content = o as ContentData?
                if (content != null && content.recording != null) {
                    // The same content serves as both the primary and the recording content. Its
                    // program data, when present, supplies the live content.
                    val model = PlaybackSessionModel()
                    model.mediaType = MediaConstants.MEDIA_TYPE.RECORDING
                    model.primaryContent = content
                    val programData: ProgramData? = content.programData
                    if (programData != null) {
                        model.liveContent = ContentDataFactory.fromProgram(programData)
                    }
                    model.recordingContent = content
                    val recording: Recording? = content.recording
                    if (recording != null) {
                        EventHub.getInstance().currentContent.update(recording, "recording")
                        // The on-air and finished checks run independently. When both pass, the
                        // finished label is written second and remains.
                        if (RecordingUtils.isRecordingOnAir(recording)) {
                            EventHub.getInstance().currentContent.ContentType_2 =
                                if (recording.category.contains("movies")) "Live - Recording (Movie)" else "Live - Recording (Show)"
                        }
                        if (RecordingUtils.isRecordingFinished(recording)) {
                            EventHub.getInstance().currentContent.ContentType_2 =
                                if (recording.category.contains("movies")) "Recording (Movie)" else "Recording (Show)"
                        }
                    }
                    // Content with a group key has series data added by the fetcher before it is
                    // emitted; otherwise the model is emitted as is.
                    if (StringUtils.hasText(content.groupKey)) {
                        (PlaybackSessionModelFetcher.fetchSeriesModel(content.groupKey, model) as io.reactivex.rxjava3.core.Single<Any>).toObservable()
                    } else {
                        io.reactivex.rxjava3.core.Observable.just(model)
                    }
                } else {
                    io.reactivex.rxjava3.core.Observable.error(IllegalStateException("No recording or programfound!"))
                }
            }
            6 -> {
                val model = target as SeasonsModel
                val data = o as List<ContentData>
                model.seasons.addAll(model.getSeasons())
                data
            }
            7 -> {
                val episode = o as ContentData?
                (target as SeriesRecordingModel).lastEpisode = episode
                episode
            }
            8 -> {
                val episodes = target as List<ContentData>
                val history = o as List<RecentsEntry>?
                if (!StringUtils.isNotEmpty(history)) {
                    throw IllegalStateException("Unable to match recent history with episodes.")
                }
                // Defaults to the first episode, so the list must not be empty. This default is
                // kept when no episode matches the most recent history entry.
                var selectedEpisode: ContentData? = episodes[0]
                for (episode in episodes) {
                    if (!episode.contentId.equals(history!![0].item.ref_id)) {
                        continue
                    }
                    // For a completed episode the search steps backward from the previous
                    // position. Example: episodes A, B, C, with C matched and completed and B not
                    // a future episode, so B is returned directly. A match on the first episode
                    // gives an index of -1 and throws. If every earlier episode is a future one,
                    // the index stays one before the match, that episode is future, and the
                    // matched episode is selected.
                    if (history[0].item.completed) {
                        // Step back to the closest earlier episode that is not a future one.
                        var index = episodes.indexOf(episode) - 1
                        for (i in index downTo 0) {
                            if (!episodes[i].isFuture()) {
                                index = i
                                break
                            }
                        }
                        if (index == -1) {
                            throw NullPointerException("The mapper function returned a null value.")
                        }
                        if (!episodes[Math.max(index, 0)].isFuture()) {
                            // This return leaves apply at once, skipping the null check at the
                            // end.
                            return episodes[Math.max(index, 0)]
                        }
                    }
                    selectedEpisode = episode
                    break
                }
                selectedEpisode
            }
            9 -> {
                val response = o as SharedRefDetailsResponse
                // Shared refs are copied into a new LinkedList; an empty response gives an empty
                // list rather than null.
                if (!response.shared_refs.isEmpty()) LinkedList(response.shared_refs) else LinkedList<Any?>()
            }
            else -> {
                val context = target as Context
                var cfg = o as JSONObject?
                if (cfg == null) {
                    EventHub.getInstance().error(ContextLoader.TAG, "Attempting to load last saved config from shared prefs")
                    cfg = ContextLoader.loadSavedConfig(context)
                }
                cfg
            }
        }
        // Rx does not carry null values.
        return result ?: throw NullPointerException("The mapper function returned a null value.")
    }

    /**
     * Handles RxJava 1 Action1 callbacks. The value may be null, so each branch casts it to the
     * type it expects.
     */
    override fun call(o: Any?) {
        when (kind) {
            0 -> {
                val presenter = target as PagePresenter
                val e = o as Throwable
                EventHub.getInstance().error("m", "Failed to Load Page with exception:" + e)
                presenter.view.showError(e)
            }
            1 -> {
                val action = target as String
                val e = o as Throwable
                // Only logs the error. The target here is the stream session action text, not an
                // object.
                EventHub.getInstance().error("SymerexStreamSession", "got error \"{}\" posting stream session action {}", e, action)
            }
            2 -> {
                val model: AssetsModelBase = target as SharedAssetsModel
                val content = o as ContentData
                // Purchasable content goes to items and anything else to otherItems, keeping
                // arrival order within each list.
                if (ContentPurchaseChecker.isPurchasable(content)) model.items.add(content) else model.otherItems.add(content)
            }
            3 -> {
                (target as DataSourceSection).items = o as List<ContentData>?
            }
            4 -> {
                val quotaChanged = o as QuotaChange
                // The alert is shown only for an active change whose new quota type is the ZERO
                // instance itself, compared by reference. It is shown without an activity.
                if (quotaChanged.isActive) {
                    val type = QuotaType.ZERO
                    if (quotaChanged.newQuotaType === type) {
                        SimpleAlertDialog.SimpleAlertBuilder().also {
                            it.messageId = R.string.no_ndvr_subscription_downgrade_detected
                            it.positiveButtonTextId = R.string.ok
                        }.showWithoutActivity()
                    }
                }
            }
            5 -> {
                val fragment = target as BaseModuleChildActivity
                val data = o as List<Any?>?
                if (StringUtils.hasItems(data)) {
                    fragment.recyclerView.visibility = View.VISIBLE
                    fragment.emptyView.visibility = View.GONE
                    fragment.items.addAll(data!!)
                    fragment.adapter.notifyDataSetChanged()
                }
                fragment.updateEmptyState()
                fragment.progressBar.visibility = View.GONE
            }
            6 -> {
                (target as MobilePlaybackFragment).exitFullScreen()
            }
            7 -> {
                val fragment = target as RecordingDetailsFragment
                val data: ContentData = o as ContentData
                // When the new content matches by recording id or by shared ref id, the fragment
                // takes it and is flagged to fetch from the server. Unrelated content is ignored.
                if (data.recording.id.equals(fragment.content.recording.id) ||
                    data.getSharedRefId().equals(fragment.content.getSharedRefId())
                ) {
                    fragment.fetchFromServer = true
                    fragment.content = data
                }
            }
            8 -> {
                val session = target as PlaybackSessionModel
                val next = o as ContentData?
                val primary = session.primaryContent
                val promo = session.secondaryContent
                val controller = TvControllerFragment.postrollFlow
                // The postroll is set only when a postroll controller exists. It combines the
                // session's primary and secondary content with the resolved next episode, which
                // may be null.
                controller?.let { it.postroll = PostrollEpisodes(primary, next, promo) }
                // The fallback content always follows the resolved episode, so a null result
                // clears any earlier fallback.
                if (next != null) {
                    EventHub.getInstance().debug("BackgroundPlaybackFragment", "Resolved Next Episode is of type - " + next.refType)
                    session.fallbackContent = next
                } else {
                    EventHub.getInstance().info("BackgroundPlaybackFragment", "Didn't get Resolved Next Episode")
                    session.fallbackContent = null
                }
            }
            9 -> {
                val helper = target as PlaybackHelper
                val throwable = o as Throwable
                EventHub.getInstance().error("r0", "Error while trying to start playback {}", throwable.cause)
                // A reload is attempted only for a PlaybackException with error code 14, and only
                // when the media session is idle or stopped. A missing controller or playback
                // state leaves the state at 0, which equals STATE_NONE, so it also reloads.
                if (throwable is PlaybackException && throwable.getErrorCode() == 14) {
                    var actualState = 0
                    val controller: MediaControllerCompat? = MediaSessionHolder.getInstance().mediaController
                    if (controller != null) {
                        val playbackState: PlaybackStateCompat? = controller.playbackState
                        if (playbackState != null) {
                            actualState = playbackState.state
                        }
                    }
                    if (actualState == PlaybackStateCompat.STATE_NONE || actualState == PlaybackStateCompat.STATE_STOPPED) {
                        helper.reloadContent(true)
                    }
                }
            }
            else -> {
                val cache = target as OfferCache
                val data = o as List<OfferData>
                // New maps are built first and swapped in under the cache lock, so code that reads
                // the cache under that lock never sees a half-filled set. When offer ids repeat,
                // the last entry wins.
                val newOffers = HashMap<String, CatalogEntry>()
                val newFreeSkus = HashSet<String>()
                for (offerData in data) {
                    val catalog = CatalogEntry(offerData)
                    newOffers[catalog.offer.offer_id] = catalog
                    // Offers whose type is "free", in any letter case, add all their SKUs to the
                    // free set; a null SKU list adds nothing.
                    if ("free".equals(catalog.offer.offer_type, ignoreCase = true)) {
                        val sku: List<String>? = catalog.offer.sku
                        if (sku != null) {
                            newFreeSkus.addAll(sku)
                        }
                    }
                    OfferCache.log.debug("OffersDataSource: Got new offer details {}={}", catalog.offer.offer_type, offerData.offer_id)
                }
                synchronized(cache.lock) {
                    cache.offersById = newOffers
                    cache.freeSkus = newFreeSkus
                }
                // The count is read after the swap, so it reflects the new map.
                OfferCache.log.info("OffersDataSource: OffersDataSource received and parsed. OffersDataSource count: " + cache.offersById.size)
            }
        }
    }
}
