/*
 * Handles a fetched program: it triggers the live callback for a TBA program and schedules
 * ProgramFetchedTimerAction for the program's end.
 */
package com.symerex.client.connect.tv.multiview.player

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.util.TimeUtils
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer

/**
 * Handles the fetched program and starts a timer until the program ends.
 */
class ProgramFetchedConsumer<T : Any>(private val controller: MultiViewPlaybackController, private val onLive: () -> Unit, private val channel: EpgChannel) : Consumer<T> {
	override fun accept(t: T) {
		val contentData = t as ContentData
		if (contentData.isTbaProgram) {
			onLive()
		}

		// The difference is used as seconds, so endTime and TimeUtils.now() must share that unit;
		// endTime 1000 and now 940 give a 60-second timer.
		val secondsUntilProgramEnd = contentData.endTime - TimeUtils.now()
		val timerAction = ProgramFetchedTimerAction(controller, channel)
		// The wait runs on the computation scheduler and the action on the main thread; the new
		// subscription overwrites ratingSubscription.
		controller.ratingSubscription = Observable.timer(secondsUntilProgramEnd, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ timerAction.run() }, TimerErrorConsumer<Throwable>(controller))
		controller.logMessage("Timer started for " + channel.name + " - time:" + secondsUntilProgramEnd)
	}
}
