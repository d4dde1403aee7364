package com.symerex.client.connect.core.log.event.payload

import app.json.JsonElements
import com.symerex.client.connect.core.log.BaseLogInfo
import kotlinx.serialization.json.JsonElement

//**********************************************************************************************
//  *  Reta context info
//**********************************************************************************************
class RetaContextInfo internal constructor() : BaseLogInfo() {
    /**
     * Both keys start as the string "false" so they are present before a setter is called.
     */
    private var map: MutableMap<String, JsonElement> = mutableMapOf("loggedIn" to JsonElements.fromString("false"),
            "zipcode" to JsonElements.fromString("false"))


    /**
     * Replaces the "loggedIn" value; the string is stored as given.
     */
    fun setLogInContext(loggedInContext: String) {
        map["loggedIn"] = JsonElements.fromString(loggedInContext)
    }

    /**
     * Replaces the "zipcode" value; the string is stored as given.
     */
    fun setZipCodeContext(zipcodeContext: String) {
        map["zipcode"] = JsonElements.fromString(zipcodeContext)
    }


}
