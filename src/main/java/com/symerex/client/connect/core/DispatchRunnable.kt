package com.symerex.client.connect.core

import android.content.Context
import android.content.Intent
import android.view.View
import app.connect.component.DependencyProvider
import app.parental.ParentalTogglePinFragment
import app.parental3.ParentalControlsUseCasePerformer
import app.player.LivePlayer
import app.tv.details.BrowseLoadTask
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.stopPollingWithProvider
import com.symerex.client.connect.core.models.SeriesRecordingModel
import com.symerex.client.connect.core.recording.ProgressiveRecordingController
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.recording.SeriesRecordingHelper
import com.symerex.client.connect.core.sequencer.tasks.SubscriptionRefreshTask
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.android.WatchNextController
import com.symerex.client.connect.tv.settings.recording.SeriesRecordOptionsFragment
import java.util.concurrent.CountDownLatch

/**
 * The id selects which branch run() takes, and each branch casts object to its own type, so an id
 * paired with a differently typed object fails with ClassCastException when run.
 */
class DispatchRunnable(val `object`: Any, val id: Int) : io.reactivex.rxjava3.functions.Action {

    override fun run() {
        // Ids outside 0 to 15 fall to the else branch, which expects a one-argument Boolean
        // consumer.
        when (id) {
            15 -> {
                val latch = `object` as CountDownLatch
                latch.countDown()
            }
            // Kind 14 (SeriesRecordOptionsFragment) has no call site; it is kept in DispatchRunnableDetachedRoles.kt.
            1 -> {
                val dp = `object` as DependencyProvider
                stopPollingWithProvider(dp)
            }
            8 -> {
                val task = `object` as SubscriptionRefreshTask
                task.taskComplete()
            }
            3 -> {
                val smodel = `object` as SeriesRecordingModel
                EventHub.getInstance().debug("y", "Finished Loading Episode to resume: " + smodel.currentEpisode)
            }
            5 -> {
                val recordingsVM = `object` as RecordingsViewModel
                RecordingsViewModel.publishRecordings(recordingsVM)
            }
            6 -> {
                val progRecordingCon = `object` as ProgressiveRecordingController
                progRecordingCon.state = "completed"
            }
            9 -> {
                val tvControllerFrag = `object` as TvControllerFragment
                tvControllerFrag.resumePlayback()
            }
            4 -> {
                val performer = `object` as ParentalControlsUseCasePerformer
                performer.viewInterface.hideProgress()
                performer.viewInterface.dismissPinPrompt()
            }
            12 -> {
                val action = `object` as () -> Unit
                action()
            }
            2 -> {
                val livePlayer = `object` as LivePlayer
                LivePlayer.endPlaybackWithoutProgram(livePlayer)
            }
            11 -> {
                val browseLoader = `object` as BrowseLoadTask
                browseLoader.loadNextPage()
            }
            10 -> {
                WatchNextController.log("All watch next data deleted.")
            }
            13 -> {
                val nav = `object` as  ParentalTogglePinFragment
                (nav.uiFragmentInterface as FragmentNavigator).doPop(true)
            }
            0 -> {
                val context = `object` as Context
                EventHub.getInstance().debug("VendingManager", "Broadcasting Vending change.")

                // Receivers registered for this action, such as the one in CoreActivity, pick up
                // the broadcast.
                val vendingIntent = Intent("com.symerex.vending.SUBSCRIPTION_CHANGED")
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(vendingIntent)
            }
            7 -> {
                val recordRunner = `object` as SeriesRecordingHelper
                recordRunner.completed = true
            }
            else -> {
                val func = `object` as io.reactivex.rxjava3.functions.Consumer<Boolean>
                func.accept(true)
            }
        }
    }
}
