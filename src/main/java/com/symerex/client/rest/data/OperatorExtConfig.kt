package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/**
 * Data classes for OAuth and Countly configuration of an operator
 *
 */

data class OperatorExtConfig(
    @SerializedName("oauth_client_id_secret") var oAuth: OAuth,
    var countly: Countly
) {
    /**
     * Countly and OAuth default every field to an empty string, so a key missing from the JSON
     * leaves an empty value here rather than null.
     */
    data class Countly(
        var app_key: String = "",
        var host_url: String = ""
    )

    data class OAuth(
        var oauth_client_id: String = "",
        var oauth_client_secret: String = ""
    )

}
