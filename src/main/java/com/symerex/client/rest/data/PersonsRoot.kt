package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

/** Answer of the persons end point. */
class PersonsRoot {
    @SerializedName("persons")
    var personsList: List<Person> = emptyList()
}
