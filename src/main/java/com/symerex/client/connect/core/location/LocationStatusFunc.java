/*
 * Turns intermediate results into a permission status. Type 0 reads a resolved LocationState, type
 * 1 handles the second cached read, and any other type processes the fix that arrives from live
 * updates.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;

import com.symerex.client.connect.core.log.EventHub;

import app.location.LocationState;

import rx.Single;
import rx.functions.Func1;

public final class LocationStatusFunc implements Func1 {

    public final int type;
    public final LocationChecker checker;

    public LocationStatusFunc(LocationChecker checker, int type) {
        super();
        this.type = type;
        this.checker = checker;
    }

    @Override
    public Object call(Object object) {

        Single finalstatus;
        switch (type) {
            case 0 :
                LocationState locationInfo = (LocationState) object;
                // The order matters: null is checked first, then the locationEnabled flag, which
                // yields MOCK_LOCATION_SERVICE_ENABLED before the holder's status is looked at.
                if (locationInfo == null) {
                    finalstatus = Single.just(LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
                } else if (locationInfo.locationEnabled) {
                    finalstatus = Single.just(LocationChecker.LOCATION_PERMISSION_STATUS.MOCK_LOCATION_SERVICE_ENABLED);
                } else {
                    LocationState.PermissionHolder permissionHolder = locationInfo.permissionHolder;
                    // Only a QUERY_SUCCESS state is stored as the current location; any other
                    // status passes through without changing it.
                    if (permissionHolder.status == LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS) {
                        EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Got Zipcode - " + locationInfo.regionId);
                        checker.setCurrentLocation(locationInfo);
                    }
                    finalstatus = Single.just(permissionHolder.status);
                }
                break;
            case 1 :
                Location location = (Location) object;
                if (location != null) {
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "Got Last known location from LocationManger");
                    finalstatus = checker.processLocation(location);
                } else {
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "No Last known location from Location Manager");
                    EventHub.getInstance().debug(LocationChecker.class.getSimpleName(), "requestLocationUpdate from LocationManager");
                    // With still no cached fix, live updates are requested. The type 2 step then
                    // processes whatever the subscriber emits, and null yields
                    // NO_LOCATION_AVAILABLE.
                    finalstatus = Single.create(new LocationUpdateSubscriber(checker)).flatMap(new LocationStatusFunc(checker, 2));
                }
                break;
            default :
                // Reached with the live-update result; the cast passes a null fix through to
                // processLocation.
                finalstatus = checker.processLocation((Location) object);
                break;
        }

        return finalstatus;
    }
}
