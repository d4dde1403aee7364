/*
 * Creates an IMA ads loader for PreInitImaSdkTask, releases it at once, then signals success on
 * the Single emitter. The same object is also the error-dialog callback, and there it completes
 * the task rather than failing it.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.view.ViewGroup
import app.ads.NoOpVideoAdPlayer
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import app.dialog.ErrorAlertDialog
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe

class ImaSdkInitCallback(val task: SequencerTask) : SingleOnSubscribe<Any>, ErrorAlertDialog.ErrorCallback {

	override fun subscribe(e: SingleEmitter<Any>) {
		// The task must be a PreInitImaSdkTask; any other type makes this cast throw inside
		// subscribe, and the Single reports that throw as an error.
		val s = this.task as PreInitImaSdkTask
		val sdkFactory = ImaSdkFactory.getInstance()
		val context = s.context
		// detached container, only needed to build a loader that is released right away
		val adContainer: AdDisplayContainer = ImaSdkFactory.createAdDisplayContainer(object : ViewGroup(context) {
			override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
			}
		}, NoOpVideoAdPlayer())
		val imaSettings: ImaSdkSettings = sdkFactory.createImaSdkSettings()
		val adsLoader : AdsLoader = sdkFactory.createAdsLoader(s.context, imaSettings, adContainer)
		adsLoader.release()
		// Emits only after release, so a subscriber sees success only once the loader has been
		// built and torn down.
		e.onSuccess(Unit)
	}

	/**
	 * Completes the task, so the sequence goes on once the error dialog is left.
	 */
	override fun onError(type: ErrorType) {
		this.task.taskComplete()
	}
}
