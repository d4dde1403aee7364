package com.symerex.client.connect.core.location.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The countries where the service may be used, from the client configuration.
 */
public class CountriesPermitted {
    @SerializedName("countries_permitted")
    public List<CountryInformation> countriesPermitted;
}
