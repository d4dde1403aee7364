/*
 * When the Google Play Services error dialog is dismissed, errors the user cannot resolve are sent
 * to the emitter as an exception; resolvable errors emit nothing here.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.DialogInterface
import io.reactivex.rxjava3.core.ObservableEmitter

class PlayServicesDismissListener(val owner: CheckGooglePlayServicesTask,
		val errorCode: Int,
		val emitter: ObservableEmitter<*>)
	: DialogInterface.OnDismissListener {

	override fun onDismiss(dialog: DialogInterface?) {
		val currentTask = owner

		if (!currentTask.googleApiAvailability.isUserResolvableError(errorCode)) {
			emitter.onError(Exception("This device does not support the appropriate Google Play Service."))
		}
	}
}
