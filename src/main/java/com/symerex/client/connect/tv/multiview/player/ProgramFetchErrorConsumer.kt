/*
 * Logs a program fetch error and then invokes the supplied retry callback, once for each error
 * received.
 */
package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.functions.Consumer

class ProgramFetchErrorConsumer<T : Any>(private val controller: MultiViewPlaybackController, private val onRetry: () -> Unit) : Consumer<T> {
	override fun accept(t: T) {
		val errorMsg = "Error getting program data :$t"
		controller.logMessage(errorMsg)
		onRetry()
	}
}
