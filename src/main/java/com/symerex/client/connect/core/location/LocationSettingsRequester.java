/*
 * Acts as an RxJava Single source that asks the Play services settings client whether the device's
 * location settings satisfy a one-shot, balanced-power location request. It marks the checker as
 * checking before the asynchronous call. Success goes to CallbackDispatcher with code 4, and
 * failure goes to LocationSettingsFailureHandler, which may show a dialog and reply later.
 */
package com.symerex.client.connect.core.location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.symerex.client.connect.core.CallbackDispatcher;
import rx.Single.OnSubscribe;
import rx.SingleSubscriber;

public final class LocationSettingsRequester implements OnSubscribe
{
    /**
     * Request code passed to startResolutionForResult to identify the settings dialog's result.
     */
    static final int LOCATION_SETTINGS_REQUEST_CODE = 30586;
    public final LocationChecker checker;
    
    public LocationSettingsRequester(LocationChecker checker)
    {
        this.checker = checker;
    }
    
    @Override
    public final void call(Object o)
    {
        SingleSubscriber subscriber = (SingleSubscriber) o;
        checker.isChecking = true;
        
        // The one-hour interval (3600000 ms) has little effect, because setMaxUpdates(1) ends the
        // request after one update.
        LocationRequest locationRequest = new LocationRequest.Builder(3600000L)
                .setMaxUpdates(1) // A one shot location request.
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);
        
        LocationServices
                .getSettingsClient(checker.context)
                .checkLocationSettings(builder.build())
                .addOnSuccessListener(new CallbackDispatcher(subscriber, 4))
                .addOnFailureListener(new LocationSettingsFailureHandler(this, subscriber));
    }
}
