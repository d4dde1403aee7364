/*
 * Acts as an RxJava Single source that decides whether the queried location's country is in the
 * client config's "locations_permitted" JSON. The check runs only when the query's permission
 * status is QUERY_SUCCESS; any other status is passed unchanged to the subscriber. On a match it
 * records "yes" and stores the query as the checker's current location. With no match it records
 * "no" and emits NOT_PERMITTED. Either record gains " (M)" when the query has location enabled.
 */
package com.symerex.client.connect.core.location;

import app.location.LocationState;
import com.google.gson.Gson;
import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.location.LocationChecker.LOCATION_PERMISSION_STATUS;
import com.symerex.client.connect.core.location.data.CountriesPermitted;
import com.symerex.client.connect.core.location.data.CountryInformation;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.util.StringUtils;
import rx.Single.OnSubscribe;
import rx.SingleSubscriber;

public final class CountryPermissionCheck implements OnSubscribe
{
    public final LocationChecker checker;
    public final LocationState query;
    
    public CountryPermissionCheck(LocationChecker checker, LocationState query)
    {
        this.checker = checker;
        this.query = query;
    }
    
    @Override
    public final void call(Object o)
    {
        SingleSubscriber subscriber = (SingleSubscriber) o;
        if (query.permissionHolder.status == LOCATION_PERMISSION_STATUS.QUERY_SUCCESS)
        {
            Gson gson = new Gson();
            String permittedCountries = ServiceAccessor.getClientConfig().getString("locations_permitted");
            // The config string is parsed on each call, so a changed config takes effect on the
            // next check.
            CountriesPermitted locationsPermitted = gson.fromJson(permittedCountries, new CountriesPermittedTypeToken().getType());
            
            boolean for_movies = query.locationEnabled;
            boolean isInList = false;
            
            // If the JSON parses to null or the list fails the emptiness check, no entry is
            // compared, isInList stays false and the result is NOT_PERMITTED.
            if (locationsPermitted != null &&
                    StringUtils.isNotEmpty(locationsPermitted.countriesPermitted))
            {
                for (CountryInformation permittedCountry : locationsPermitted.countriesPermitted)
                {
                    EventHub.getInstance().debug("LocationChecker", "Countries Permitted List code:" + permittedCountry.countryCode);
                    
                    // Codes compare ignoring case, so "us" matches "US". The break after the first
                    // match keeps a code listed twice from being recorded twice.
                    if (permittedCountry.countryCode.equalsIgnoreCase(query.countryInfo.countryCode))
                    {
                        String info = "yes";
                        if (for_movies)
                        {
                            info = info + " (M)";
                        }
                        LocationChecker.recordLocationInfo(info);
                        
                        // Only a permitted location is stored on the checker; a refused one leaves
                        // the previous current location in place.
                        checker.setCurrentLocation(query);
                        
                        isInList = true;
                        break;
                    }
                }
            }
            
            if (!isInList)
            {
                String info = "no";
                if (for_movies)
                {
                    info = info + " (M)";
                }
                LocationChecker.recordLocationInfo(info);
            }
            
            // This branch emits only PERMITTED or NOT_PERMITTED, replacing QUERY_SUCCESS with the
            // outcome of the country check.
            subscriber.onSuccess(isInList ? LOCATION_PERMISSION_STATUS.PERMITTED : LOCATION_PERMISSION_STATUS.NOT_PERMITTED);
        }
        else
        {
            subscriber.onSuccess(query.permissionHolder.status);
        }
    }
}
