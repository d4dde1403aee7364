/*
 * Turns the Boolean result of the geofence test into a permission status: true becomes PERMITTED
 * at once, while false falls back to a lookup built from ProviderCallback, whose result
 * LocationChainFunc type 0 sends on to a country permission check.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;

import com.symerex.client.connect.core.datasources.ProviderCallback;
import com.symerex.client.connect.core.log.EventHub;

import rx.Single;
import rx.functions.Func1;

/**
 * Geo Fence Check
 */
public final class GeoFenceCheckFunc implements Func1 {

    public final Location location;

    public GeoFenceCheckFunc(LocationChecker checker, Location location) {
        super();
        this.checker = checker;
        this.location = location;
    }

    public final LocationChecker checker;

    @Override
    public Object call(Object object) {
        Boolean isInPolygon = (Boolean) object;
        EventHub.getInstance().info(LocationChecker.class.getSimpleName(), "isInsideMapPolygon (GeoFence): {}", isInPolygon);
        Single finalResult;
        // The input is unboxed here, so a null value throws inside the Rx chain instead of
        // choosing a branch.
        if (isInPolygon) {
            finalResult = Single.just(LocationChecker.LOCATION_PERMISSION_STATUS.PERMITTED);
        } else {
            // The fallback Single has to emit a LocationState, because LocationChainFunc type 0
            // casts its input to one.
            finalResult = Single.create(new ProviderCallback(1, checker, location)).flatMap(new LocationChainFunc(checker, 0));
        }
        return finalResult;
    }
}
