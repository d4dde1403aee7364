package androidx.media3.exoplayer

import alerts.Alert
import app.dialog.AlertPresenter
import alerts.AlertTracker
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.j_2
import browse.BrowseScreen
import browse.CardPager
import com.fortcollins.tv.platform.R
import com.google.common.collect.ImmutableList
import com.symerex.client.connect.core.AlertMonitor
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.playback.ui.MediaPlaybackController
import com.symerex.client.connect.core.models.ItemSorter
import com.symerex.client.connect.core.models.ModelItem
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.recording.RecordingListener
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.UiUtils
import com.symerex.client.connect.core.util.rx.Debouncer
import com.symerex.client.connect.mobile.login.LoginFragment
import com.symerex.client.connect.mobile.login.LoginView
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.util.MobileEvents
import com.symerex.client.connect.tv.TvHostCallbacks
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import app.zaldafen.PlaybackErrorAction
import com.symerex.client.connect.tv.playback.TvPlaybackFragment
import com.symerex.client.connect.tv.settings.SettingsMenuFragment
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView
import dialogs.DialogEvents
import eventlisteners.SessionListener
import eventstore.EventDatabase
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import eventstore.SchemaHelper
import functional.Mapper
import functions.Callback1
import functions.Comparison
import handlers.PairHandler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import mediautil.Listeners
import mediautil.MediaUtils
import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.connect.core.menu.MenuItem
import menus.MenuItemListener
import navigation.Screens
import pin.PinEnteredEvent
import pin.PinEntryFragment
import playbacksession.PlaybackSession
import playercore.PlayerEvents
import playercore.PlayerUpdate
import playercore.TrackGroupInfo
import playerdata.UpdateData
import prompts.ErrorPromptActivity
import recordingui.RecordingPrompt
import samples.Chunk
import samples.ChunkEncoder
import samples.SampleWriter
import scheduling.RescheduleTask
import scheduling.SchedulerSetup
import seeking.BinarySeeker
import seeking.StreamMetadata
import android.database.sqlite.SQLiteDatabase
import tracking.CountTracker
import trackselection.TrackChooser
import transport.TransportTarget
import tvpin.PinConfirmFragment
import tvpin.TvPinEntryFragment

/**
 * One holder type serves many single-method callbacks. c is the captured target, and b picks the
 * behaviour only in methods that serve several callers; the other methods ignore b.
 */
class x_2(@JvmField val c: Any?, @JvmField val b: Int) : Listeners.Event<Any?>, Consumer<Any?>,
    androidx.media3.exoplayer.source.l_2.a_2, TrackChooser.TrackInfo.Factory, BinarySeeker.TimestampConverter,
    Mapper<Any?, Any?>, SynchronizationGuard.CriticalSection<Any?>, EventDatabase.Producer<Any?>,
    AlertPresenter.FailureListener, Comparison,
    Alert.DialogListener, Alert.ErrorListener, CustomPinEditTextView.PinListener, PairHandler,
    DialogEvents.Listener, MenuItemListener, okhttp3.n_2.b_2,
    Callback1<Any?>, RecordingListener {
    override fun createTrackInfos(rendererIndex: Int, group: TrackGroupInfo, formatSupport: IntArray): List<*> {
        val parameters = c as TrackChooser.Parameters?

        val builder = ImmutableList.Builder<TrackChooser.TrackCandidate>()
        // One candidate is made per track, so formatSupport needs at least group.length entries.
        for (trackIndex in 0 until group.length) {
            builder.add(TrackChooser.TrackCandidate(rendererIndex, group, trackIndex, parameters, formatSupport[trackIndex]))
        }
        return builder.build()
    }

    override fun accept(result: Any?, error: Any?) {
        val pager = c as CardPager

        val cards = pager.cards
        // error is ignored, and a null result fails the cast, so only a successful list can be
        // appended.
        cards.addAll(result as List<Any?>)

        // Each row holds up to rowSize cards
        val rowSize: Int = BrowseScreen.ROW_SIZE
        val rowsAdapter = pager.rowsAdapter
        // Building starts at the count that d() returns, so rows already in the adapter are kept
        // and only new rows are added.
        var row = rowsAdapter.size()

        // A partial last row is only counted when the paging source reports false
        val targetNumRows: Int =
            (if (pager.paging.hasMorePages()) cards.size else cards.size + rowSize - 1) / rowSize
        while (row < targetNumRows) {
            val rowAdapter = androidx.leanback.widget.ArrayObjectAdapter(pager.cardPresenter)
            val listSize = cards.size
            val nextRow = row + 1
            // Math.min stops the last row at the list end. With 12 cards, row 2 takes indexes 10
            // until 12.
            rowAdapter.addAll(0, cards.subList(row * rowSize, Math.min(listSize, rowSize * nextRow)))
            rowsAdapter.add(
                row,
                androidx.leanback.widget.ListRow(
                    rowAdapter
                )
            )
            row = nextRow
        }
        pager.onRowsUpdated()
    }

    override fun apply(database: Any?): Any? {
        val sql = c as String?
        (database as SQLiteDatabase).execSQL(sql)
        // Running the statement produces no value, so null is returned.
        return null
    }

    override fun onShowFailed() {
        when (b) {
            15 -> {
                val checker = c as LocationChecker
                EventHub.getInstance().log("LocationChecker", "Failed to show blocking alert!")
                val callback = checker.callback
                if (callback != null) {
                    callback.onResult(true)
                } else {
                    LocationDetectionManager
                    LocationDetectionManager.refresh()
                }
            }

            else -> {
                // The wrapper's own c must be a MobilePlaybackFragment; a null wrapper makes the
                // failure a no-op.
                val wrapper = c as x_2?
                if (wrapper != null) {
                    val fragment = wrapper.c as MobilePlaybackFragment
                    fragment.handleFailure()
                }
            }
        }
    }

    override fun onDialogShown(dialog: AlertDialog) {
        val tracker = c as AlertTracker
        tracker.shown = true
    }

    override fun call(value: Any?) {
        when (b) {
            0 -> {
                val debouncer = c as Debouncer
                val throwable = value as Throwable?
                debouncer.errorAction?.call(throwable)
            }

            1 -> {
                val handler = c as TVDeeplinkActionHandler
                ToastHelper.show(
                    handler.context,
                    handler.resources.getString(R.string.alexa_play_request_no_result),
                    null,
                    28
                )
            }

            2 -> {
                val errorAction = c as PlaybackErrorAction
                (errorAction.host as TvHostCallbacks).target.onPlaybackError()
            }

            else -> {
                val tracker = c as CountTracker
                val newValue = value as Int
                // Only changes are forwarded. lastValue is updated after the callback, so during
                // onValueChanged it still holds the previous value.
                if (newValue != tracker.lastValue) {
                    tracker.onValueChanged(newValue)
                    tracker.lastValue = newValue
                }
            }
        }
    }

    override fun onRecordingChanged(i: Int, flag: Boolean) {
        when (b) {
            0 -> {
                val prompt = c as RecordingPrompt
                // The flag is cleared before the listener runs, so the listener can show another
                // prompt.
                RecordingPrompt.isShowing = false
                val listener = prompt.listener
                listener?.onRecordingChanged(i, flag)
                if (flag) {
                    MobileEvents.INSTANCE.refresh()
                }
            }

            else -> {
                val playbackController: MediaPlaybackController = (c as TvPlaybackFragment).playbackController
                val session: PlaybackSession? = MediaPlaybackController.getCurrentSession()
                // Without a current session, the record button is left as it is.
                if (session != null) {
                    playbackController.controlsView.setupRecordBtn(session.content)
                }
            }
        }
    }

    override fun toTargetTime(timeUs: Long): Long {
        val metadata = c as StreamMetadata
        // timeUs 2,000,000 at sampleRate 48,000 gives sample 96,000, kept between 0 and
        // totalSamples - 1. Multiplying first keeps precision; the product overflows once timeUs
        // exceeds Long.MAX_VALUE / sampleRate.
        return MediaUtils.constrainValue(timeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L)
    }

    override fun execute(): Any? {
        when (b) {
            9 -> {
                val store = c as EventStore
                return store.cleanUp()
            }

            10 -> {
                val setup = c as SchedulerSetup
                setup.workScheduler.scheduleAll()
                return null
            }

            else -> {
                val task = c as RescheduleTask
                // Every stored target is rescheduled, and null is returned once the loop ends.
                for (target: TransportTarget in task.store.loadTargets()) {
                    task.scheduler.schedule(target, 1)
                }
                return null
            }
        }
    }

    override fun onPinEntered(s: String?) {
        when (b) {
            23 -> {
                val fragment = c as PinEntryFragment
                // The keyboard is hidden before the event is posted, so any screen change that
                // follows starts without it.
                UiUtils.hideKeyboard(fragment.pinEntryView)
                MobileEvents.INSTANCE.post(PinEnteredEvent(fragment.mode, s))
            }

            else -> {
                val fragment = c as TvPinEntryFragment
                val binding = fragment.binding
                UiUtils.hideKeyboard(binding.pin as TVCustomPinEditTextView)
                val confirmFragment = PinConfirmFragment()
                // Hand the entered PIN to the next screen
                val args = Bundle()
                // The key must match the one PinConfirmFragment reads its argument with.
                args.putCharSequence("pinAdded", s)
                confirmFragment.setArguments(args)

                (fragment.navigator as FragmentNavigator).pushUIFragment(confirmFragment, true)
            }
        }
    }

    override fun produce(): Any? {
        val helper = c as SchemaHelper
        return helper.writableDatabase
    }

    override fun onItemClicked(item: MenuItem?) {
        SettingsMenuFragment.handleItemClick(c as SettingsMenuFragment?, item)
    }

    override fun invoke(listener: Any?) {
        when (b) {
            0 -> {
                val update = c as PlayerUpdate?
                (listener as PlayerEvents.Listener).onPlayerUpdate(update)
            }

            1 -> {
                val data = c as UpdateData?
                (listener as PlayerEvents.Listener).onDataUpdate(data)
            }

            else -> (listener as SessionListener).onSessionEvent()
        }
    }

    override fun onErrorAlert(errorType: ErrorType?) {
        when (b) {
            13 -> {
                val monitor = c as AlertMonitor
                val logger = EventHub.getInstance()
                logger.log(monitor.tag, "Error Alert received: $errorType")
            }

            17 -> {
                val registration = c as DeviceRegistration
                registration.retry()
            }

            20 -> {
                val activity = c as ErrorPromptActivity
                // The flag is cleared before navigating, so a later alert on this activity only
                // finishes it.
                if (activity.returnHome) {
                    activity.returnHome = false
                    val flags = intArrayOf(67108864, 268435456)
                    j_2.Z(
                        activity,
                        Screens.homeActivityClass(),
                        flags,
                        -1,
                        Intent().putExtra("goto_featured", true).putExtra("allow_app_launch", true)
                    )
                }
                // Runs in every case, whether or not home was launched.
                activity.finish()
            }

            21 -> {
                LoginFragment.handleErrorAlert(c as LoginFragment?, errorType)
            }

            else -> {
                LoginView.handleErrorAlert(c as LoginView?, errorType)
            }
        }
    }

    override fun compare(first: Any?, second: Any?): Any? {
        when (b) {
            14 -> {
                val function = c as Function2<Any?, Any?, Any?>
                // The function must return an Int or null; any other result fails the cast.
                return function.invoke(first, second) as Int?
            }

            else -> {
                return ItemSorter.compareItems(
                    c as ItemSorter?,
                    first as ModelItem?,
                    second as ModelItem?
                )
            }
        }
    }

    override fun accept(target: Any?) {
        when (b) {
            3 -> {
                val error = c as Throwable?
                (target as androidx.media3.exoplayer.drm.b_2.a_2).e(error as Exception?)
            }

            else -> {
                val writer = c as SampleWriter
                val chunk = target as Chunk
                val timeUs = chunk.startTimeUs
                val data = ChunkEncoder.encode(chunk.content, chunk.durationUs)
                val sample = SampleWriter.EncodedSample(timeUs, data)
                // Every sample is queued, even when it is not written right away.
                writer.pendingSamples.add(sample)
                val startTimeUs = writer.startTimeUs
                // -9223372036854775807 marks an unset start time
                if (startTimeUs == -9223372036854775807L || chunk.startTimeUs >= startTimeUs) {
                    writer.write(sample)
                }
            }
        }
    }
}
