package app.callback

import android.view.View
import app.connect.search.SearchResults
import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.datasources.ContentDataFactory
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.FullSearchDataSource
import com.symerex.client.connect.core.datasources.NetworkDataSource
import com.symerex.client.connect.mobile.BaseContentFragment
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.connect.tv.FragmentNavigator
import io.reactivex.rxjava3.core.Observable
import modules.BaseModuleChildActivity
import movies2.RecordingDetailsFragment
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import rx.functions.Action1

/**
 * Routes [Action1], [BaseAlertDialog.ButtonClickListener], [Consumer] and
 * [Function] callbacks to [target], using [kind] to pick the handler.
 * Only the kinds whose behaviour is known from their call sites are written; any other kind
 * throws, so a missing handler shows up at dispatch time.
 */
class CallbackDispatcher2(@JvmField val target: Any, @JvmField val kind: Int) :
        Action1<Any>, BaseAlertDialog.ButtonClickListener, Consumer<Any>, Function<Any, Any> {

    override fun accept(data: Any) {
        when (kind) {
            1 -> {
                // Each delivered page ends the load, so the loading flag set in load() is cleared.
                (target as ContentDataSource<*>).loading = false
            }
            3 -> {
                // A failed load ends the refresh as a delivered page does, so no spinner stays up.
                (target as BaseContentFragment).stopRefreshing()
            }
            7 -> {
                // The viewer's in-home status changed during playback (the current status also
                // comes on subscribing, before anything plays). A live channel that may not play
                // out of home is stopped and asked for again on the main thread, as multiview does,
                // so the playback checks and the stream's in-home parameter follow the new status.
                val fragment = target as com.symerex.client.connect.tv.playback.BackgroundPlaybackFragment
                fragment.mainHandler.post {
                    val playback = fragment.mCurrentPlayback
                    if (playback != null && playback.mediaType == com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE
                            && playback.primaryContent?.channelData?.outOfHomePlaybackEnabled == false) {
                        fragment.releaseMediaController()
                        fragment.startPlayback(true)
                    }
                }
            }
            else -> unknown()
        }
    }

    override fun onButtonClick(which: Int) {
        when (kind) {
            2 -> {
                // Recording not found: whichever button closes the alert, the page is left, as a
                // later miss does without an alert.
                val fragment = target as RecordingDetailsFragment
                if (fragment.uiFragmentInterface != null) {
                    (fragment.uiFragmentInterface as FragmentNavigator).doPop(true)
                }
            }
            // Program no longer airing: OK only closes the alert (the alert closes itself on any button), as the
            // handler's own alert does with its no-op listener.
            3 -> {}
            else -> unknown()
        }
    }

    override fun call(data: Any) {
        when (kind) {
            0 -> {
                // The info of the program newly selected while the inline row is open: it replaces
                // the row's panel, bound as the first load binds it, and the row takes focus again
                // when it held it (the program keeps it while the old panel goes, as a dismiss
                // does, not the channel's column, whose losing it would close the row).
                val presenter = target as InlineInfoPresenter
                val guideView = presenter.guideView
                val focused = guideView.view.hasFocus()
                if (focused) presenter.anchorView.requestFocus()
                (presenter.listener as app.listeners2.InlineModuleBinder).unbind(guideView)
                guideView.setFocusUpView(presenter.anchorView)
                (presenter.listener as app.listeners2.InlineModuleBinder).bind(guideView, data as PlaybackSource)
                guideView.setPendingUpdate(false)
                if (focused) guideView.focus()
            }
            1 -> {
                // One play option loaded: it is listed with the options the user is subscribed to,
                // or with those offered without a subscription.
                val options = target as com.symerex.client.connect.core.models.PostrollContentModel
                val option = data as com.symerex.client.connect.core.datasources.ContentData
                if (app.purchase.ContentPurchaseChecker.isPurchasable(option)) options.items.add(option) else options.listeners.add(option)
            }
            2 -> {
                // The movie's related content loaded: it is shown below the movie as the "you might like" row,
                // as a series page shows its own; an empty list adds no row.
                val activity = (target as ui.actions.MovieDetailsState).host as com.symerex.client.connect.mobile.details.MovieDetailsActivity
                @Suppress("UNCHECKED_CAST")
                val related = data as List<com.symerex.client.connect.core.datasources.ContentData>
                if (related.isNotEmpty()) {
                    val row = tilelist.ModuleSection(activity.getString(com.fortcollins.tv.platform.R.string.you_might_like_title), "", "", related, "")
                    row.showHeader = true
                    @Suppress("UNCHECKED_CAST")
                    val presenter = app.modules.PosterHorizontalFreeScrollModuleAdapter<tilelist.ModuleSection>() as modules.ItemPresenter<Any, androidx.recyclerview.widget.RecyclerView.ViewHolder>
                    activity.items.add(modules.PresenterItem<Any, modules.ItemPresenter<Any, androidx.recyclerview.widget.RecyclerView.ViewHolder>>(row, presenter))
                    activity.refreshUI(null)
                }
            }
            3 -> {
                // A failed load hides the spinner shown by loadData and shows the empty view when
                // nothing is held, as a successful empty load does.
                val activity = target as BaseModuleChildActivity
                activity.updateEmptyState()
                activity.progressBar.visibility = View.GONE
            }
            else -> unknown()
        }
    }

    override fun apply(data: Any): Any {
        when (kind) {
            0 -> {
                // One search page: hasMore is kept, and the page index moves past the delivered
                // contents so the next load sends them as the offset.
                val source = target as FullSearchDataSource
                val results = data as SearchResults
                source.hasNext = results.hasMore
                source.pageIndex += results.contents.size
                return Observable.fromIterable(results.contents)
            }
            1 -> {
                // One batch of up to 30 cached network names came back: the page index moves past
                // that batch, and more remain while it is short of the cached list's end.
                val source = target as NetworkDataSource
                @Suppress("UNCHECKED_CAST")
                val networks = data as List<NetworkData>
                source.pageIndex = minOf(source.pageIndex + 30, source.cachedItems.size)
                source.hasNext = source.pageIndex < source.cachedItems.size
                return Observable.fromIterable(networks.map { ContentDataFactory.fromNetwork(it) })
            }
            2 -> {
                // One search page of a search based source: hasMore is kept, the page index moves
                // to the next page (the source asks from pageIndex * pageSize) and the contents are
                // emitted one by one.
                val source = target as ContentDataSource<*>
                val results = data as SearchResults
                source.hasNext = results.hasMore
                source.pageIndex++
                return Observable.fromIterable(results.contents)
            }
            3 -> {
                // One page of recorded series (the newest recording of each): paging follows the
                // cache, and each recording is shown with its series' details.
                val source = target as com.symerex.client.connect.core.datasources.RecentlyRecordedDataSource
                @Suppress("UNCHECKED_CAST")
                val recordings = (data as List<com.symerex.client.rest.data.Recording>?).orEmpty()
                source.hasNext = source.recordingCache.hasMore()
                return com.symerex.client.connect.core.recording.RecordingManager.fetchSeriesForRecordings(recordings)
            }
            4 -> {
                // The related content of a series page is shown on the main thread, as its first
                // season is; the list goes on downstream unchanged.
                io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
                    .scheduleDirect { app.deferred.SwitchingRunnable(0, target, data).run() }
                return data
            }
            8 -> {
                // The program loaded for a recording request: its channel is resolved, so the
                // combiner gets the channel as the primary content and the program as the live one.
                val program = data as com.symerex.client.connect.core.datasources.ContentData
                return com.symerex.client.connect.core.util.ContentRefResolver.resolveContent(null, program.channelId, "channel").toObservable()
            }
            11 -> {
                // The locked content's rating: the check's PIN prompt provider asks for the PIN with it,
                // and its answer (true for the right PIN, false when dismissed) is the check's result.
                val check = target as app.parental3.ParentalControlCheck
                @Suppress("UNCHECKED_CAST")
                return hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Single(check.host.login(check.activity, data as String) as rx.Single<Boolean>)
            }
            12 -> {
                // The fetched series details go onto the series recordings of the page, matched by
                // series id; the page keeps its order and a missing series leaves seriesData null.
                @Suppress("UNCHECKED_CAST")
                val seriesById = (data as List<com.symerex.client.rest.data.SeriesData>).associateBy { it.id }
                @Suppress("UNCHECKED_CAST")
                val recordings = target as List<com.symerex.client.rest.data.SeriesRecording>
                return Observable.fromIterable(recordings.map { recording ->
                    ContentDataFactory.fromSeriesRecording(recording).also { it.seriesData = seriesById[recording.series_id] }
                })
            }
            13 -> {
                // The alert could not be shown: the stored alert id is cleared so a later poll
                // tries it again, and the alert task completes instead of failing the poll.
                val service = target as alert.EasAlertService
                com.symerex.client.connect.core.log.EventHub.getInstance().error("TVEASAlertListener", "Could not render alert: {}", data)
                service.preferences.editor.putString("last_ean_alert_id", "").apply()
                return io.reactivex.rxjava3.core.Completable.complete()
            }
            else -> unknown()
        }
    }

    private fun unknown(): Nothing =
            throw UnsupportedOperationException("CallbackDispatcher2 kind $kind for ${target.javaClass.name}")
}
