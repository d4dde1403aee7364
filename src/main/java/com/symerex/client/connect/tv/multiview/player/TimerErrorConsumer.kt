/*
 * Logs an error from the program-end timer; it neither retries nor reschedules.
 */
package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.functions.Consumer

class TimerErrorConsumer<T : Any>(private val controller: MultiViewPlaybackController) : Consumer<T> {
	override fun accept(t: T) {
		val errorMsg = "Error in timer $t"
		controller.logMessage(errorMsg)
	}
}
