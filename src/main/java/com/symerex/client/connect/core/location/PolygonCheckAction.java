/*
 * Tests whether a location lies inside any polygon read from RequestHolder and emits the answer as
 * a Boolean. On a hit it also records location info and stores a LocationState on the checker
 * before emitting true, which GeoFenceCheckFunc turns into PERMITTED.
 */
package com.symerex.client.connect.core.location;

import android.location.Location;

import app.location.LocationState;
import guide.RequestHolder;

import com.symerex.client.connect.core.location.data.CountryInformation;
import com.symerex.client.util.StringUtils;

import java.util.Iterator;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Check if location is in Polygon
 */
public final class PolygonCheckAction implements Single.OnSubscribe {
    public PolygonCheckAction(LocationChecker checker, Location location) {
        super();
        this.checker = checker;
        this.location = location;
    }

    public final LocationChecker checker;
    public final Location location;

    @Override
    public void call(Object object) {
        SingleSubscriber<Boolean> subscriber = (SingleSubscriber<Boolean>) object;
        boolean isInPolygon = false;
        double locationLatitude = location.getLatitude();
        double locationLongitude = location.getLongitude();
        // Each element is read as a double[][] whose row 0 holds the latitudes and row 1 the
        // longitudes of the same points. With no items, nothing is tested and the result is false.
        List latAndLonDataForPolygon = (List) new RequestHolder(checker.context).second;
        if (StringUtils.hasItems(latAndLonDataForPolygon)) {
            Iterator iterator = latAndLonDataForPolygon.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                double[][] latidudesAndLongitudesData = (double[][]) iterator.next();
                double[] polygonLatidudes = latidudesAndLongitudesData[0];
                int polygonSize = polygonLatidudes.length;
                double[] polygonLongitudes = latidudesAndLongitudesData[1];
                // Starting from the last point makes the first edge close the polygon back to
                // point 0.
                int previousPointIndex = polygonSize - 1;
                int intersectCounter = 0;
                // Ray casting: toggle on every polygon edge crossed along the location's longitude
                for (int polygonPointIndex = 0; polygonPointIndex < polygonSize; polygonPointIndex++) {
                    double pointLongitude = polygonLongitudes[polygonPointIndex];
                    double previousLongitude = polygonLongitudes[previousPointIndex];
                    // An edge counts only if it straddles the location's longitude. Its two
                    // longitudes then differ, so the division below never divides by zero.
                    if (((pointLongitude < locationLongitude) && (previousLongitude >= locationLongitude)) || ((previousLongitude < locationLongitude) && (pointLongitude >= locationLongitude))) {
                        double pointLatitude = polygonLatidudes[polygonPointIndex];
                        // Computes the edge's latitude at the location's longitude and compares it
                        // with the location's latitude. Example: a square with lats [0,0,10,10],
                        // lons [0,10,10,0] and location (5,5). Edge 0→1 crosses at latitude 0 < 5
                        // and toggles the count to 1; edge 2→3 crosses at 10 and does not. The
                        // count ends odd, so the point is inside.
                        if ((polygonLatidudes[previousPointIndex] - pointLatitude) * ((locationLongitude - pointLongitude) / (previousLongitude - pointLongitude)) + pointLatitude < locationLatitude) {
                            intersectCounter ^= 1;
                        }
                    }
                    previousPointIndex = polygonPointIndex;
                }
                // An odd count means inside, and the first polygon that contains the point ends
                // the search.
                if (intersectCounter != 0) {
                    isInPolygon = true;
                    break;
                }
            }
        }
        if (isInPolygon) {
            String locationInfoToSend = "yes";
            // Fixes from a mock provider are reported as yes (M).
            if (location.isFromMockProvider()) locationInfoToSend = "yes" + " (M)";
            LocationChecker.recordLocationInfo(locationInfoToSend);
            CountryInformation countryInformation = new CountryInformation();
            location.getLatitude();
            location.getLongitude();
            boolean fromMockProvider = location.isFromMockProvider();
            // The stored state is built from an empty string, a new CountryInformation and the
            // fix's mock flag.
            checker.setCurrentLocation(new LocationState("", countryInformation, fromMockProvider));

            subscriber.onSuccess(Boolean.TRUE);
        } else subscriber.onSuccess(Boolean.FALSE);
    }
}
