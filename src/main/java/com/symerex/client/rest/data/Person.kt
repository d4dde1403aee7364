package com.symerex.client.rest.data

/**
 * A person (cast or crew) as returned by the persons end point. All attributes are kept, since
 * PCD filters pick the attribute to filter on from their config.
 */
class Person : LinkedHashMap<String, Any?>() {
    val personId: String
        get() = this["person_id"]?.toString() ?: ""

    val personName: String
        get() = this["person_name"]?.toString() ?: ""

    val logo_image: String
        get() = this["logo_image"]?.toString() ?: ""

    /** The person's attributes by JSON name. */
    fun serializeToMap(): Map<String, Any?> = this
}
