/*
 * Holds the login and zipcode context as JSON values in a private map on top of BaseLogInfo.
 */
package com.symerex.client.connect.core.log.event.payload

import kotlinx.serialization.json.JsonPrimitive
import com.symerex.client.connect.core.log.BaseLogInfo
import kotlinx.serialization.json.JsonElement

//**********************************************************************************************
//  *  Reta context info
//**********************************************************************************************
class RetaContextInfo internal constructor() : BaseLogInfo() {
    /**
     * Both keys start as the JSON string "false", not a boolean, so they exist even if no setter
     * is ever called.
     */
    private var map: MutableMap<String, JsonElement> = mutableMapOf("loggedIn" to JsonPrimitive("false"),
            "zipcode" to JsonPrimitive("false"))


    /**
     * Overwrites the existing "loggedIn" entry rather than adding a key, so the map always holds
     * exactly these two keys.
     */
    fun setLogInContext(loggedInContext: String) {
        map["loggedIn"] = JsonPrimitive(loggedInContext)
    }

    fun setZipCodeContext(zipcodeContext: String) {
        map["zipcode"] = JsonPrimitive(zipcodeContext)
    }


}
