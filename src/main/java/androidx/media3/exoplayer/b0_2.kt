/*
 * Routes many callback interfaces through one class. Each call casts the captured target to the
 * type that use needs. The methods call, subscribe and onButtonClick branch on selector. The other
 * methods ignore selector and always cast target to one fixed type. So the object must be built
 * with a target that matches the method that will actually be invoked, or that cast throws
 * ClassCastException.
 */
package androidx.media3.exoplayer

import android.app.AlertDialog
import android.content.SharedPreferences
import android.widget.TextView
import app.connect.component.ConnectComponentImpl
import app.dialog.BaseAlertDialog
import app.sections.AggregatorSection
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.request.ImageRequest
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.hpt.util.TitleImagePrefetchSubscriber
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import com.symerex.client.rest.MobiRestURL
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.ErrorConsumer
import com.symerex.client.util.StringUtils
import com.symerex.client.util.SuccessConsumer
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import java.net.URL
import java.util.Date
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.Single

/**
 * Shared callback implementation; [selector] picks which use of the captured [target] a call is routed to.
 */
@Suppress("UNCHECKED_CAST")
class b0_2(val target: Any?, val selector: Int) : rx.functions.Action1<Any?>, BaseAlertDialog.ShowListener,
    SingleOnSubscribe<Any>, Predicate<Any>, BaseAlertDialog.ButtonClickListener, RecordingListener,
    app.seasons.ItemActionListener, io.reactivex.rxjava3.functions.Function<Any, io.reactivex.rxjava3.core.ObservableSource<Any>>,
    com.symerex.client.connect.mobile.vidselection.VidAdapter.VidClickListener {
    // The roles R8 merged in from library lambdas (material drag handle and search view insets,
    // media3 cue lists and listener sets, Room transactions) and the kinds no call site builds are
    // not kept: the libraries run their own lambdas.

    /**
     * VidSelectionActivity's row click (15): saves the picked vid and sends the "vid-select-event"
     * VidSelectTask waits for; the activity closes on the download-completed broadcast that follows.
     */
    override fun onVidSelected(view: android.view.View, vid: com.symerex.client.rest.data.Vid) {
        // The vid is saved before the broadcast goes out, so a receiver of "vid-select-event" can
        // read the new choice. The progress bar stays visible until the activity closes.
        val activity = target as com.symerex.client.connect.mobile.vidselection.VidSelectionActivity
        activity.progressBar.visibility = android.view.View.VISIBLE
        app.resources.VidManager.saveSelectedVid(vid)
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity.applicationContext)
            .sendBroadcast(android.content.Intent("vid-select-event"))
    }

    /**
     * Records which home-DMA messages count as shown, depending on the switch direction. IM_TO_OOM
     * clears the toast flag. OOM_TO_IM marks both the alert and the toast as shown and stores the
     * active profile region. Any other switch value writes nothing.
     */
    override fun onShow(dialog: AlertDialog) {
        val dmaSwitch = target as EpgDmaManager.EpgDmaSwitch
        val store = AppPreferences.getInstance()
        if (EpgDmaManager.EpgDmaSwitch.IM_TO_OOM == dmaSwitch) {
            val editor: SharedPreferences.Editor = store.editor
            editor.putBoolean("IS_IN_HOME_DMA_TOAST_SHOWN", false)
            editor.apply()
        } else if (EpgDmaManager.EpgDmaSwitch.OOM_TO_IM == dmaSwitch) {
            val alertEditor: SharedPreferences.Editor = store.editor
            alertEditor.putBoolean("IS_IN_HOME_DMA_ALERT_SHOWN", true)
            alertEditor.apply()
            // The putString below reuses this editor after its first apply. The further apply
            // persists the region.
            val editor: SharedPreferences.Editor = store.editor
            editor.putBoolean("IS_IN_HOME_DMA_TOAST_SHOWN", true)
            editor.apply()
            val homeDma: String? = AppManager.component.getProfileManager().activeProfileRegion
            // The region is written only when it is non-empty. A null or empty region leaves the
            // previously stored LAST_ALERT_SHOWN_DMA untouched.
            if (StringUtils.isNotEmpty(homeDma)) {
                editor.putString("LAST_ALERT_SHOWN_DMA", homeDma)
                editor.apply()
            }
        }
    }

    /**
     * Selector 1 handles a load error, 4 replaces section items and 5 restarts playback. Every
     * other selector, including 0, 2 and 3, refreshes a clock label. Selectors 5 and the default
     * ignore value.
     */
    override fun call(value: Any?) {
        when (selector) {
            1 -> {
                val fragment = target as EpgFragment
                val e = value as Throwable
                // The value must be a Throwable. Its message is logged under "l0" before the
                // fragment is told that loading failed.
                EventHub.getInstance().error("l0", e.message)
                fragment.onLoadFailed()
            }

            4 -> {
                (target as AggregatorSection).items = value as List<ContentData>
            }

            5 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.startPlayback(fragment.mediaUri, fragment.playbackConfiguration)
            }

            else -> {
                // A null target makes this call a no-op. Otherwise each call rewrites the label
                // from the current time formatted with TimeUtils.clockFormat.
                val view = target as TextView?
                if (view != null) {
                    val date = Date(TimeUtils.currentTimeMillis())
                    view.text = TimeUtils.format(TimeUtils.clockFormat, date)
                }
            }
        }
    }

    /**
     * Forwards the state change unchanged to the wrapped listener. A null target drops the event.
     */
    override fun onRecordingStateChanged(code: Int, success: Boolean) {
        val listener = target as RecordingListener?
        listener?.onRecordingStateChanged(code, success)
    }

    /**
     * Selector 17 resolves an ad once its title image is available. Every other selector adapts a
     * function that returns a Single into this emitter.
     */
    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (selector) {
            17 -> {
                val adItem = target as AdItem
                val imagePipeline: ImagePipeline = Fresco.getImagePipeline()
                val url: MobiRestURL = AppManager.mainController.getRestUrl()
                val advertisement: Advertisement = adItem.adData
                val titleImageUrl: String? = advertisement.titleImageUrl
                val thumbnailURL: URL = url.getThumbnailURL(titleImageUrl ?: "", 720, 405, true, "PNG")
                // On a disk-cache hit, the ad is emitted at once with hasTracked set. On a miss,
                // this method never signals the emitter itself. It passes the emitter to
                // TitleImagePrefetchSubscriber, which receives the prefetch result.
                if (imagePipeline.isInDiskCacheSync(ImageRequest.fromUri(thumbnailURL.toExternalForm()))) {
                    adItem.hasTracked = true
                    emitter.onSuccess(adItem)
                } else {
                    // The thumbnail URL is rebuilt from the same arguments, so the prefetch
                    // targets the same URI whose cache lookup just missed.
                    val prefetchPipeline: ImagePipeline = Fresco.getImagePipeline()
                    val prefetchUrl: MobiRestURL = AppManager.mainController.getRestUrl()
                    val prefetchTitleImageUrl: String? = advertisement.titleImageUrl
                    val prefetchThumbnailURL: URL =
                        prefetchUrl.getThumbnailURL(prefetchTitleImageUrl ?: "", 720, 405, true, "PNG")
                    // CallerThreadExecutor runs the subscriber's callbacks on whichever thread
                    // delivers the prefetch result.
                    prefetchPipeline.prefetchToDiskCache(ImageRequest.fromUri(prefetchThumbnailURL.toExternalForm()), null)
                        .subscribe(TitleImagePrefetchSubscriber(adItem, emitter as SingleEmitter<AdItem>), CallerThreadExecutor.getInstance())
                }
            }

            else -> {
                // Target is a function that is expected to return a Single. SuccessConsumer and
                // ErrorConsumer relay that Single's success or error into this emitter.
                val apiCall = target as () -> Any?
                var observer: ConsumerSingleObserver<Any>? = null
                val single = apiCall() as Single<Any>?
                if (single != null) {
                    val onSuccess = SuccessConsumer<Any>(emitter)
                    val onError = ErrorConsumer<Any>(emitter)
                    observer = ConsumerSingleObserver(onSuccess, onError)
                    single.subscribe(observer)
                }
                // The observer is still null only when the function returned no Single. In that
                // case the emitter fails with a NullPointerException instead of never terminating.
                if (observer == null) {
                    emitter.onError(NullPointerException("Null Single received for API response"))
                }
            }
        }
    }

    /**
     * With selector 0, only a which of -1 runs the confirm callback, and any other button does
     * nothing. Other selectors clear the profile-name field and focus it, whichever button was
     * pressed.
     */
    override fun onButtonClick(which: Int) {
        when (selector) {
            0 -> {
                val onConfirm = target as () -> Any?
                if (which == -1) {
                    onConfirm()
                }
            }

            else -> {
                val fragment = target as ProfileDetailsFullViewFragment
                fragment.binding.profileName.text.clear()
                fragment.binding.profileName.requestFocus()
            }
        }
    }

    /**
     * Keeps a search hit only when its result has a program that RecordingUtils.canRecordProgram
     * accepts and also has a channel. For example, a recordable program with a null channel yields
     * false. A null program yields false as well.
     */
    override fun test(value: Any): Boolean {
        val details = value as SearchHitDetails
        val program: ProgramData? = details.result.program
        var matches = false
        if (program != null) {
            if (RecordingUtils.canRecordProgram(program) && details.result.channel != null) {
                matches = true
            }
        }
        return matches
    }

    override fun onItemAction(row: androidx.leanback.widget.Action, item: ContentData?, requested: Boolean) {
        // A null item returns before any action is handled. Action ids other than 1 and 3 do
        // nothing.
        val fragment = target as app.tvdetails.DetailsFragment
        val data = item ?: return
        // Action ids: 1 launches the content (requested = start over), 3 refreshes the rows.
        if (row.id == 1L) {
            // A recording is relaunched from its stored record when one is found.
            val recording = if (data.isRecording()) com.symerex.client.connect.core.recording.RecordingManager.getRecording(data.contentId) else null
            // A recording item with a stored record found is played from
            // ContentDataFactory.fromRecording. A non-recording item, or one whose record is
            // missing, is played as given.
            val request = app.zaldafen.PlaybackRequest(if (recording != null) com.symerex.client.connect.core.datasources.ContentDataFactory.fromRecording(recording) else data)
            request.restartFromBeginning = requested
            // The launch goes through the fragment's controller and UI interface, with the login
            // check applied before playback.
            app.zaldafen.PlaybackLauncher.checkLoginAndPlay(fragment.tvController, fragment.uiFragmentInterface, request)
        } else if (row.id == 3L) {
            (fragment.detailsAdapter as? androidx.leanback.widget.ArrayObjectAdapter)?.let { it.notifyArrayItemRangeChanged(0, it.size()) }
        }
    }

    /** Selector 1: a catchup source's query repeats with its next page while more pages are available. */
    override fun apply(value: Any): io.reactivex.rxjava3.core.ObservableSource<Any> {
        // Selector is ignored here, and target must be a catchup source.
        val source = target as app.catchup.CatchupSource
        // Emits the incoming value once while the data source reports more pages, and completes
        // empty otherwise. A caller flat-mapping through this therefore stops getting values once
        // the pages run out.
        return if (source.dataSource.isMoreAvailable()) io.reactivex.rxjava3.core.Observable.just(value) else io.reactivex.rxjava3.core.Observable.empty()
    }
}
