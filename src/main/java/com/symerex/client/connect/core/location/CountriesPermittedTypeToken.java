/*
 * Gives Gson the generic type CountriesPermitted, so the permitted-countries JSON parses straight
 * into that class.
 */
package com.symerex.client.connect.core.location;

import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.location.data.CountriesPermitted;

class CountriesPermittedTypeToken extends TypeToken<CountriesPermitted> {}
