/*
 * ObjectBox entity storing one recents record per row. Its snake_case properties get camelCase
 * Java getter names through @get:JvmName, and two plain functions return ref_type and category
 * under other names.
 */
package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * An id left at 0 makes ObjectBox assign a new id on put. server_confirmed and completed have no
 * defaults, so every constructor call must supply both, while every other property defaults to
 * null or 0.
 */
@Entity
data class RecentsData(
    @Id var id: Long = 0,
    @get:JvmName("getRefId") var ref_id: String? = null, var ref_type: String? = null, var duration: String? = null, @get:JvmName("getCurrentStreamPosition") var current_stream_position : String? = null,
    @get:JvmName("getCreatedTime") var created_time: Long = 0, @get:JvmName("isServerConfirmed") var server_confirmed: Boolean, @get:JvmName("isCompleted") var completed: Boolean,
    var category: String? = null, @get:JvmName("getEmFormat") var em_format: String? = null, @get:JvmName("getPercentCompleted") var percent_completed : String? = null, @get:JvmName("getProfileId") var profile_id: String? = null,
    var lineup: String? = null, @get:JvmName("getOttProvider") var ott_provider: String?= null, @get:JvmName("getSeriesId") var series_id: String?= null, @get:JvmName("getSharedRefId") var shared_ref_id : String? = null
) {
    fun getReferenceType() : String? {
        return ref_type
    }

    fun getCategoryLabel() : String? {
        return category
    }
}
