/*
 * Turns a failed location-settings check started by LocationSettingsRequester into a boolean for
 * the waiting Single subscriber. If the failure is resolvable, it launches the system settings
 * dialog from the current activity and waits for a local broadcast carrying the dialog's result
 * code. Otherwise it emits false at once. The receiver clears the checker's isChecking flag, which
 * the requester set, emits whether the code equals Activity.RESULT_OK, then unregisters itself so
 * it handles a single broadcast.
 */
package com.symerex.client.connect.core.location;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.google.android.gms.tasks.OnFailureListener;
import rx.SingleSubscriber;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class LocationSettingsFailureHandler implements OnFailureListener
{
    public final LocationSettingsRequester requester;
    public final SingleSubscriber subscriber;
    
    public LocationSettingsFailureHandler(LocationSettingsRequester requester, SingleSubscriber subscriber)
    {
        this.requester = requester;
        this.subscriber = subscriber;
    }
    
    @Override
    public final void onFailure(Exception e)
    {
        EventHub.getInstance().debug("LocationChecker", "Location settings are not satisfied. Show the user a dialog to change location settings ");
        if (e instanceof ResolvableApiException)
        {
            ResolvableApiException resolvable = (ResolvableApiException) e;
            try
            {
                BroadcastReceiver br = new BroadcastReceiver()
                {
                    @Override
                    public final void onReceive(Context context, Intent intent)
                    {
                        EventHub.getInstance().debug("LocationChecker", "Received Location Settings Updated Status Code.");
                        LocationSettingsFailureHandler.this.requester.checker.isChecking = false;
                        
                        // Get extra data included in the Intent
                        int statusCode = 0;
                        // A null intent, or one without the extra, leaves the code at 0, which is
                        // not RESULT_OK (-1), so the subscriber gets false.
                        if (intent != null)
                        {
                            statusCode = intent.getIntExtra("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE", 0);
                        }
                        
                        subscriber.onSuccess(statusCode == Activity.RESULT_OK);
                        // Unregistering after the first broadcast keeps a later settings result
                        // from emitting to the same subscriber again.
                        LocalBroadcastManager.getInstance(LocationSettingsFailureHandler.this.requester.checker.context).unregisterReceiver(this);
                    }
                };
                resolvable.startResolutionForResult(AppManager.getCurrentActivity(), LocationSettingsRequester.LOCATION_SETTINGS_REQUEST_CODE);
                // The receiver is registered only once the dialog has launched; its action string
                // must match the one the result is broadcast with, and the extra is read under
                // that same key.
                LocalBroadcastManager.getInstance(requester.checker.context).registerReceiver(br, new IntentFilter("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE"));
            }
            catch (IntentSender.SendIntentException sendEx)
            {
                EventHub.getInstance().debug("LocationChecker", "PendingIntent unable to execute request.");
                
                // A launch failure is thrown before registration, so no receiver is left waiting
                // and the subscriber still receives an answer.
                subscriber.onSuccess(false);
            }
        }
        else
        {
            EventHub.getInstance().debug("LocationChecker", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
            subscriber.onSuccess(false);
        }
    }
}
