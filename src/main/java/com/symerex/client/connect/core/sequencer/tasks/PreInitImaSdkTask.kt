/*
 * Sequencer step that pre-initialises the IMA SDK once per process on non-mobile devices while
 * ClientUtils.isHptEnabled is true. execute subscribes ImaSdkInitCallback on the main thread and
 * completes the task at once, without waiting for the Single to finish.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ott.ProviderMapFunctions
import com.symerex.client.connect.core.recording.SeriesInventoryFunction
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleCreate

class PreInitImaSdkTask : SequencerTask(null) {

	companion object {
		@JvmField
		var imaInitialized: Boolean = false
	}

	override fun isCompleted(): Boolean {
		return imaInitialized || AppManager.isMobile() || !ClientUtils.isHptEnabled
	}

	override fun execute() {
		// Set before subscribing, so isCompleted reports true even if the SDK setup later errors.
		imaInitialized = true
		SingleCreate(ImaSdkInitCallback(this)).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(ConsumerSingleObserver(ProviderMapFunctions.VALIDATOR, SeriesInventoryFunction.errorHandler))
		taskComplete()
	}
}
