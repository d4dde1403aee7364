// Stand-in for the Alexa VSK client library (no public artifact): an Alexa API endpoint URL with its expiry and confirmation times,
// stored in the library's preferences.
package com.amazon.alexa.vsk.clientlib;

import android.content.SharedPreferences;

final class AlexaApiEndpoint {
    final String url;
    long expireTime;
    final long confirmTime;

    AlexaApiEndpoint(long expireTime, long confirmTime, String url) {
        this.expireTime = expireTime;
        this.confirmTime = confirmTime;
        this.url = url;
    }

    // The realm follows the regional host of the URL (api.eu..., api.fe...); any other host is North America.
    CountryToRealmMapper.Realm getRealm() {
        if (url.contains("://api.eu.")) {
            return CountryToRealmMapper.Realm.EU;
        } else if (url.contains("://api.fe.")) {
            return CountryToRealmMapper.Realm.FE;
        }
        return CountryToRealmMapper.Realm.NA;
    }

    void save(SharedPreferences preferences) {
        preferences.edit()
                .putString("AlexaApiEndpointUrl", url)
                .putLong("AlexaApiEndpointExpireTime", expireTime)
                .putLong("AlexaApiEndpointConfirmTime", confirmTime)
                .apply();
    }
}
