/*
 * Mutable holder for a location lookup result: region id, country information, whether location is
 * enabled, and a permission status kept in an inner holder object. Both constructors leave the
 * status at QUERY_SUCCESS, and the no-argument one leaves the other fields null or false.
 */
package app.location;

import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.location.data.CountryInformation;

public final class LocationState {
    public CountryInformation countryInfo;
    public boolean locationEnabled;
    public final PermissionHolder permissionHolder = new PermissionHolder();
    public String regionId;

    /**
     * Inner, non-static class, so each holder belongs to the LocationState that created it.
     */
    public final class PermissionHolder {
        public LocationChecker.LOCATION_PERMISSION_STATUS status = LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS;
    }

    public LocationState() {
    }

    public LocationState(String regionId, CountryInformation countryInformation, boolean locationEnabled) {
        LocationChecker.LOCATION_PERMISSION_STATUS location_permission_status = LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS;
        this.regionId = regionId;
        this.countryInfo = countryInformation;
        this.permissionHolder.status = location_permission_status;
        this.locationEnabled = locationEnabled;
    }
}
