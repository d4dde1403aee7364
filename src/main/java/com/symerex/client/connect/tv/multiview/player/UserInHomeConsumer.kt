/*
 * On an in-home status update, logs it, reloads metadata and stops the player, then restarts
 * playback only when the activity, binding and channel are all still available.
 */
package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.functions.Consumer

class UserInHomeConsumer<T : Any>(private val controller: MultiViewPlaybackController) : Consumer<T> {
	override fun accept(t: T) {
		// The item must be a Boolean, and true and false lead to the same stop and restart.
		val status = "isUserInHome :" + (t as Boolean) + " "
		controller.logMessage(status)
		controller.viewModel?.loadProgramMetadata()
		controller.stopPlayer()
		val view = controller.activityWeakReference.get()
		val binding = controller.binding
		val channel = controller.channel
		if (view != null && binding != null && channel != null) {
			controller.startPlayback(view, binding, channel)
		}
	}
}
