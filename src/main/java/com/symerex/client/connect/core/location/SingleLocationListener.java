/*
 * Location listener that hands the first location fix to a Single subscriber and stops the
 * checker's location updates. Provider status, enable and disable callbacks are ignored.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.symerex.client.connect.core.log.EventHub;
import rx.SingleSubscriber;

public final class SingleLocationListener implements LocationListener
{
    public final LocationChecker checker;
    public final SingleSubscriber subscriber;
    
    public SingleLocationListener(LocationChecker checker, SingleSubscriber subscriber)
    {
        this.checker = checker;
        this.subscriber = subscriber;
    }
    
    @Override
    public final void onLocationChanged(Location location)
    {
        EventHub.getInstance().debug("LocationChecker", "onLocationChanged called");
        
        // If subscriber has unsubscribed or this
        // listener was called twice for some reason
        // do nothing.
        if (!subscriber.isUnsubscribed())
        {
            // Updates are stopped before emitting, so no further fixes arrive for a subscriber
            // that already has its single result.
            checker.stopLocationUpdates();
            
            // The guard above keeps a second call from emitting again once the subscriber is
            // unsubscribed.
            subscriber.onSuccess(location);
        }
    }
    
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
        // no-op, ignore
    }
    
    @Override
    public final void onProviderEnabled(String provider)
    {
        // no-op, ignore
    }
    
    @Override
    public final void onProviderDisabled(String provider)
    {
        // no-op, ignore
    }
}
