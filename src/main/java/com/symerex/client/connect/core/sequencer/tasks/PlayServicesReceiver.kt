/*
 * Broadcast receiver that turns one local broadcast into one Google Play Services availability
 * result on an Observable emitter. When it receives the broadcast, it unregisters itself and
 * checks availability. It then emits true only for ConnectionResult.SUCCESS and completes.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.rxjava3.core.ObservableEmitter
import com.google.android.gms.common.ConnectionResult
import com.symerex.client.connect.core.log.EventHub

/**
 * A BroadcastReceiver to catch an android event for checking if google play services is installed and up to date.
 */
class PlayServicesReceiver(
    private val context: Context,
    private val playServicesHelper: CheckGooglePlayServicesTask,
    private val emitter: ObservableEmitter<Boolean>
) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        EventHub.getInstance()
            .debug("Startup Sequence", "Received Play Services Status Update: $intent")

        // Unregister this receiver.
        LocalBroadcastManager.getInstance(this.context)
            .unregisterReceiver(this)

        val status = playServicesHelper.googleApiAvailability
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

        emitter.onNext(status)
        emitter.onComplete()
    }
}
