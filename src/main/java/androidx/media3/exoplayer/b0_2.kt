package androidx.media3.exoplayer

import accessibility.ViewCommand
import analyticsapi.ReleaseListener
import android.app.AlertDialog
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import androidx.room.RoomDatabase
import androidx.arch.core.util.Function as MappingFunction
import cache.ListHolder
import callbacks.ValueCallback
import captions.TimedCues
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.request.ImageRequest
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.search.SearchView
import com.google.common.collect.ImmutableList
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreSession
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.EpgGuideFragment
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.util.PreferenceStore
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.vidselection.VideoSelection
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.hpt.ui.AdItem
import com.symerex.client.connect.tv.hpt.util.TitleImagePrefetchSubscriber
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import com.symerex.client.mediaengine.MediaException
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.rest.MobiRestURL
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.ErrorConsumer
import com.symerex.client.util.StringUtils
import com.symerex.client.util.SuccessConsumer
import com.symerex.client.util.TimeUtils
import dialogs.AlertDialogBuilder
import filters.ItemFilter
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import java.net.URL
import java.util.Date
import mediasession.MediaSessionController
import mediasession.SessionErrorAction
import mediautil.ListenerDispatcher
import io.reactivex.rxjava3.functions.Consumer
import numberentry.NumberEntryView
import playerapi.DeviceDetails
import playerapi.FlagSet
import playerapi.PlayerApi
import io.reactivex.rxjava3.core.CompletableOnSubscribe as CompletableCreator
import io.reactivex.rxjava3.core.CompletableEmitter as CompletableSink
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.Single
import rx.functions.Actions
import rxsupport.ActionAdapter
import services.ServiceLocator
import tvdetails.ContentDetailsFragment
import tvdetails.MoreInfoFragment
import tvhome.FeatureGate
import tvlaunch.ContentLauncher
import tvlaunch.LaunchRequest
import com.symerex.client.connect.tv.playback.PlaybackController
import tvsettings.SelectionFragment
import tvui.ActionListener
import viewinsets.ViewInsetUtils

/**
 * Shared callback implementation; [selector] picks which use of the captured [target] a call is routed to.
 */
@Suppress("UNCHECKED_CAST")
class b0_2(val target: Any?, val selector: Int) : ListenerDispatcher.IterationCallback<Any?>,
    ListenerDispatcher.EventAction<Any?>, v0_2.a_2, Consumer<Any?>, MappingFunction<Any?, Any?>, ViewCommand,
    ViewInsetUtils.InsetsListener, CompletableCreator, AWSIotMqttNewMessageCallback, AlertDialogBuilder.ShowListener,
    AlertDialogBuilder.DismissListener, VideoSelection.Listener, ActionListener, SingleOnSubscribe<Any>,
    ItemFilter<Any?>, ValueCallback<Any?>, AlertDialogBuilder.ButtonListener, RecordingListener {

    override fun perform(view: View): Boolean {
        val handleView = target as BottomSheetDragHandleView
        return handleView.c()
    }

    /**
     * Appends each cue to the captured builder; the built list keeps the order in which cues
     * arrive.
     */
    override fun accept(value: Any?) {
        (target as ImmutableList.Builder<TimedCues>).add(value as TimedCues)
    }

    /**
     * Opens a transaction on the writable database and returns null, so the result of this mapping
     * carries no value.
     */
    override fun apply(value: Any?): Any? {
        val roomDatabase = target as RoomDatabase
        // Triggers are synced before the transaction begins, so the work inside it runs against
        // current trigger state.
        // With write-ahead logging on, a non-exclusive transaction lets readers continue while
        // this writer holds it; otherwise an exclusive one is taken.
        roomDatabase.beginTransaction()
        return null
    }

    override fun onDismiss() {
        val registration = target as DeviceRegistration
        registration.proceed()
    }

    override fun onShow(dialog: AlertDialog) {
        val dmaSwitch = target as EpgDmaManager.EpgDmaSwitch
        val store = PreferenceStore.getInstance()
        // Moving into the out-of-market state clears the toast flag, so the toast can show again
        // on a later return home.
        if (EpgDmaManager.EpgDmaSwitch.IM_TO_OOM == dmaSwitch) {
            val editor: SharedPreferences.Editor = store.editor
            editor.putBoolean("IS_IN_HOME_DMA_TOAST_SHOWN", false)
            editor.apply()
        } else if (EpgDmaManager.EpgDmaSwitch.OOM_TO_IM == dmaSwitch) {
            // Moving back into the home market marks both the alert and the toast as shown, then
            // records which home market the alert was for.
            val alertEditor: SharedPreferences.Editor = store.editor
            alertEditor.putBoolean("IS_IN_HOME_DMA_ALERT_SHOWN", true)
            alertEditor.apply()
            val editor: SharedPreferences.Editor = store.editor
            editor.putBoolean("IS_IN_HOME_DMA_TOAST_SHOWN", true)
            editor.apply()
            val homeDma: String? = (AppManager.component as ServiceLocator).getLocationState().homeDma.id
            // The market id is written only when it is non-empty, so an empty id leaves the
            // previously recorded one in place.
            if (StringUtils.isNotEmpty(homeDma)) {
                editor.putString("LAST_ALERT_SHOWN_DMA", homeDma)
                editor.apply()
            }
        }
    }

    override fun call(value: Any?) {
        when (selector) {
            0 -> {
                CoreSession.handleError(target as CoreSession, value as Throwable)
            }

            1 -> {
                val fragment = target as EpgGuideFragment
                val e = value as Throwable
                EventHub.getInstance().error("l0", e.message)
                fragment.onLoadFailed()
            }

            2 -> {
                val checker = target as LocationChecker
                EventHub.getInstance().info("LocationChecker", "Location refresh expiry timer triggered")
                checker.stopUpdates()
                checker.notifyStatus(LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE)
            }

            3 -> {
                val controller = target as MediaSessionController
                // The error may be null here; it is logged and forwarded as is.
                val e = value as Throwable?
                EventHub.getInstance().log("MediaSession", "Got error {} current player {}", e, controller.player)
                e?.printStackTrace()
                // The current subscription is dropped and cleared before release, so no further
                // updates reach the controller during teardown.
                val subscription = controller.subscription
                if (subscription != null) {
                    subscription.unsubscribe()
                    controller.subscription = null
                }
                val player = controller.player
                // With a player, the error is routed through the release completable's error path;
                // without one, it is published straight to the error subject.
                if (player != null) {
                    val completable = controller.release(player)
                    val errorAction = SessionErrorAction(0, controller, e)
                    val errorAdapter = ActionAdapter(errorAction)
                    completable.doOnTerminate(errorAction).subscribe()
                } else {
                    controller.errorSubject.publishError(e)
                }
                // Session state is refreshed on both paths, after the error has been handled.
                controller.sessionState.update()
            }

            4 -> {
                (target as ListHolder).items = value as List<Nothing>
            }

            5 -> {
                val fragment = target as MobilePlaybackFragment
                fragment.retryPlayback(fragment.pendingMedia, fragment.pendingOptions)
            }

            6 -> {
                val entryView = target as NumberEntryView
                val number = value as String
                // Drop leading zeros before passing the number on.
                val builder = StringBuilder()
                var started = false
                for (ch in number.toCharArray()) {
                    if (started || ch != '0') {
                        builder.append(ch)
                        started = true
                    }
                }
                entryView.onNumberChanged(builder.toString())
            }

            7 -> {
                val view = target as TextView?
                if (view != null) {
                    val date = Date(TimeUtils.currentTimeMillis())
                    view.text = TimeUtils.format(TimeUtils.clockFormat, date)
                }
            }

            else -> {
                val controller = target as PlaybackController
                val view = value as VideoView
                try {
                    controller.attachVideoView(view)
                } catch (e: MediaException) {
                    controller.reportError("Failed to setvideoview " + e.message)
                }
            }
        }
    }

    override fun onResult(code: Int, success: Boolean) {
        when (selector) {
            0 -> {
                val fragment = target as SelectionFragment
                // The selection is cleared and the screen closed only on success; a failure keeps
                // the user's choices.
                if (success) {
                    fragment.selectedItems.clear()
                    (fragment.navigator as FragmentNavigator).popAndShowUIFragment()
                }
            }

            else -> {
                val listener = target as RecordingListener?
                listener?.onResult(code, success)
            }
        }
    }

    override fun onApplyInsets(
        view: View,
        insets: androidx.core.view.WindowInsetsCompat,
        initialPadding: ViewInsetUtils.InitialPadding
    ): androidx.core.view.WindowInsetsCompat {
        // Horizontal padding swaps start and end under right-to-left layout. Example: start 16,
        // end 8, left inset 24 in RTL gives a left padding of 8 + 24 = 32.
        val insetView = (target as SearchView).r
        val isRtl = ViewInsetUtils.isLayoutRtl(insetView)
        val paddingLeft = if (isRtl) initialPadding.end else initialPadding.start
        val paddingRight = if (isRtl) initialPadding.start else initialPadding.end
        insetView.setPadding(
            insets.c() + paddingLeft,
            initialPadding.top,
            insets.d() + paddingRight,
            initialPadding.bottom
        )
        // The insets are returned unchanged, so views further down still receive them.
        return insets
    }

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (selector) {
            17 -> {
                val adItem = target as AdItem
                val imagePipeline: ImagePipeline = Fresco.getImagePipeline()
                val url: MobiRestURL = AppManager.network.getRestUrl()
                val advertisement: Advertisement = adItem.advertisement
                val titleImageUrl: String? = advertisement.titleImageUrl
                // A missing title image URL becomes an empty string, so a URL is still built and
                // looked up.
                val thumbnailURL: URL = url.getThumbnailURL(titleImageUrl ?: "", 720, 405, true, "PNG")
                // If the image is already in the disk cache, the item succeeds at once; otherwise
                // success waits on the prefetch subscriber.
                if (imagePipeline.isInDiskCacheSync(ImageRequest.fromUri(thumbnailURL.toExternalForm()))) {
                    adItem.hasTracked = true
                    emitter.onSuccess(adItem)
                } else {
                    val prefetchPipeline: ImagePipeline = Fresco.getImagePipeline()
                    val prefetchUrl: MobiRestURL = AppManager.network.getRestUrl()
                    val prefetchTitleImageUrl: String? = advertisement.titleImageUrl
                    val prefetchThumbnailURL: URL =
                        prefetchUrl.getThumbnailURL(prefetchTitleImageUrl ?: "", 720, 405, true, "PNG")
                    prefetchPipeline.prefetchToDiskCache(ImageRequest.fromUri(prefetchThumbnailURL.toExternalForm()), null)
                        .subscribe(TitleImagePrefetchSubscriber(adItem, emitter as SingleEmitter<AdItem>), CallerThreadExecutor.getInstance())
                }
            }

            else -> {
                val apiCall = target as () -> Any?
                var observer: ConsumerSingleObserver<Any?>? = null
                val single = apiCall() as Single<Any?>?
                if (single != null) {
                    val onSuccess = SuccessConsumer<Any?>(emitter)
                    val onError = ErrorConsumer<Any?>(emitter)
                    observer = ConsumerSingleObserver(onSuccess, onError)
                    single.subscribe(observer)
                }
                // A null Single from the call leaves the observer unset, and the emitter fails
                // instead of waiting forever.
                if (observer == null) {
                    emitter.onError(NullPointerException("Null Single received for API response"))
                }
            }
        }
    }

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

    override fun onIterationFinished(listener: Any?, flags: FlagSet) {
        val player = target as l0_2
        val playerListener = listener as PlayerApi.Listener
        val events = PlayerApi.Events(flags)
        // Flags gathered during one iteration reach each listener as a single events object.
        playerListener.onEvents(player.f, events)
    }

    override fun subscribe(emitter: CompletableSink) {
        IPChecker.runCheck(target as IPChecker, emitter)
    }

    override fun invoke(listener: Any?) {
        when (selector) {
            1 -> {
                val state = target as k1_2
                (listener as PlayerApi.Listener).onParametersChanged(state.o)
            }

            2 -> {
                val attributes = target as androidx.media3.common.b_2
                (listener as PlayerApi.Listener).onAttributesChanged(attributes)
            }

            3 -> {
                val deviceDetails = target as DeviceDetails
                (listener as PlayerApi.Listener).onDeviceDetailsChanged(deviceDetails)
            }

            else -> (listener as ReleaseListener).onReleased()
        }
    }

    override fun onActionClicked(action: androidx.leanback.widget.Action, data: ContentData, startOver: Boolean) {
        val fragment = target as ContentDetailsFragment
        // Action ids: 1 launches the content, 2 opens more info, 3 refreshes the action row.
        val actionId = action.a
        if (actionId == 1L) {
            val content: ContentData
            // A recording is relaunched from its stored record when one is found; otherwise the
            // passed data is used as is.
            if ("recording".equals(data.contentType, ignoreCase = true)) {
                val recording: Recording? = RecordingUtils.findRecording(data.id)
                if (recording != null) {
                    content = ContentDataMapper.fromRecording(recording)
                } else {
                    content = data
                }
            } else {
                content = data
            }
            // Restricted or shared-reference content opens its details page instead of starting
            // playback.
            if (!data.isRestricted() && !"shared_ref".equals(data.contentType, ignoreCase = true)) {
                val navigator = fragment.navigator
                val host = fragment.host
                val request = LaunchRequest(content)
                request.openDetails = false
                request.startOver = startOver
                ContentLauncher.launch(host, navigator, request)
            } else {
                val navigator = fragment.navigator
                val host = fragment.host
                val request = LaunchRequest(content)
                request.openDetails = true
                request.startOver = startOver
                ContentLauncher.launch(host, navigator, request)
            }
        } else if (actionId == 2L) {
            val moreInfo = MoreInfoFragment()
            moreInfo.details = fragment.toDetails(data)
            (fragment.navigator as FragmentNavigator).pushUIFragment(moreInfo, true)
        } else if (actionId == 3L) {
            val adapter = fragment.actionsAdapter
            // The whole action row is refreshed, from index 0 across the adapter's full size.
            adapter.b(0, adapter.d())
        }
    }

    override fun test(value: Any?): Boolean {
        return when (selector) {
            0 -> {
                val details = value as SearchHitDetails
                val program: ProgramData? = details.result.program
                // A hit matches only when its program exists, can be recorded and has a channel; a
                // missing program never matches.
                var matches = false
                if (program != null) {
                    if (RecordingUtils.isRecordable(program) && details.result.channel != null) {
                        matches = true
                    }
                }
                matches
            }

            else -> (target as FeatureGate).settings.isEnabled()
        }
    }
}
