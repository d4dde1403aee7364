// Stand-in for the Alexa VSK client library (no public artifact): the Alexa realm (North America, Europe, Far East) of a country code.
package com.amazon.alexa.vsk.clientlib;

import java.util.HashMap;
import java.util.Map;

final class CountryToRealmMapper {
    enum Realm {
        NA,
        EU,
        FE,
        UNKNOWN
    }

    static final Map<String, Realm> countryToRealm = new HashMap<>();

    static {
        for (String country : new String[] {"US", "CA", "MX", "BR"}) {
            countryToRealm.put(country, Realm.NA);
        }
        for (String country : new String[] {"GB", "IE", "DE", "AT", "FR", "IT", "ES", "IN"}) {
            countryToRealm.put(country, Realm.EU);
        }
        for (String country : new String[] {"JP", "AU", "NZ"}) {
            countryToRealm.put(country, Realm.FE);
        }
    }
}
