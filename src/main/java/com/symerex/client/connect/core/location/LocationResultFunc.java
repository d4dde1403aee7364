/*
 * Handles two decision points in the check chain. Type 0 reacts to the cached fix, and any other
 * type reacts to the location settings result. Both branches return a Single of a permission
 * status so the caller can flatMap it.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;

import com.symerex.client.connect.core.log.EventHub;

import rx.Single;
import rx.functions.Func1;

/**
 * Check if last known location is available
 */
public final class LocationResultFunc implements Func1 {

    public final int type;
    public final LocationChecker checker;

    public LocationResultFunc(LocationChecker checker, int type) {
        super();
        this.type = type;
        this.checker = checker;
    }

    @Override
    public Object call(Object object) {
        switch (type) {
            case 0: {
                Location location = (Location) object;
                // No cached fix with fallback allowed leads to the settings check. Without
                // fallback, the null reaches processLocation and becomes NO_LOCATION_AVAILABLE.
                // The checker's callback must not be null at this point.
                if (location == null) {
                    if (checker.callback.isFallbackAllowed()) {
                        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "No Last known location provided by LocationManager!");
                        return checker.checkLocationSettings();
                    }
                }

                EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Got Last known location from LocationManager");
                return checker.processLocation(location);
            }
            default: {
                Boolean result = (Boolean) object;
                checker.isChecking = false;
                Single finalResult_1;
                // When settings allow it, the cache is read again; if it is still empty,
                // LocationStatusFunc type 1 requests live updates.
                if (result) finalResult_1 = checker.getLastLocation().flatMap(new LocationStatusFunc(checker, 1));
                else {
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Location Service not Available or not Allowed!");
                    finalResult_1 = Single.just(LocationChecker.LOCATION_PERMISSION_STATUS.LOCATION_SERVICES_NOT_ENABLED);
                }
                return finalResult_1;
            }
        }
    }
}
