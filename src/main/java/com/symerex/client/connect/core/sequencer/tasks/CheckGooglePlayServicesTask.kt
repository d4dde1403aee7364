/*
 * Startup step that makes sure Google Play Services are usable, asking GoogleApiAvailability to
 * resolve a problem through the activity when the check fails. execute starts
 * verifyGooglePlayServices, whose stream emits one Boolean per attempt. True completes the task,
 * false starts another attempt, and an error in the stream reports a task error.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.DeviceInfo
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate

class CheckGooglePlayServicesTask(val activity: Activity, val deviceInfo: DeviceInfo) : SequencerTask(activity.applicationContext) {

    val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()

    override fun isCompleted(): Boolean {
        // TVs and Amazon devices pass this step whatever the availability result; on other devices
        // only a SUCCESS result counts as done.
        return deviceInfo.isTelevision || DeviceInfo.isAmazonDevice || googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    @SuppressLint("CheckResult")
    fun verifyGooglePlayServices() {
        // Emits the outcome of the availability check, whether or not external storage write
        // permission is granted.
        ObservableCreate<Boolean> {
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity)
            val resultIsSuccess = resultCode == ConnectionResult.SUCCESS
            if (!resultIsSuccess) {
                // The result is emitted once the returned task completes, so a pending prompt
                // is awaited rather than read as false.
                googleApiAvailability.makeGooglePlayServicesAvailable(activity).addOnCompleteListener { task ->
                    it.onNext(task.isSuccessful)
                }
            } else {
                // Already available, so no prompt is shown and true is emitted directly.
                it.onNext(true)
            }
        }.subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
         .subscribe({
             if (it == true) {
                 EventHub.getInstance().debug("Startup Sequence", "Google Play Services have been verified, task taskComplete")
                 taskComplete()
             } else {
                 EventHub.getInstance().debug("Startup Sequence", "Google Play Services have NOT been verified.Attempting to verify...")
                 // A failed or declined resolution leads to a fresh check and prompt with a new
                 // subscription, so the step repeats until the services are available or the
                 // stream errors.
                 verifyGooglePlayServices()
             }
         },{
             EventHub.getInstance().error("Startup Sequence", "Unrecoverable Google Play Services Error, closing application...")
             // Errors raised in the stream end the step through taskError instead of retrying.
             taskError(it)
         }, Functions.EMPTY_ACTION)
    }

    override fun execute() {
        verifyGooglePlayServices()
    }
}
