package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * ObjectBox assigns the id when it is 0 on put, so new records must keep the default.
 */
@Entity
data class RecentsData(
    @Id var id: Long = 0,
    var ref_id: String? = null, var ref_type: String? = null, var duration: String? = null, var current_stream_position : String? = null,
    var created_time: Long = 0, var server_confirmed: Boolean, var completed: Boolean,
    var category: String? = null, var em_format: String? = null, var percent_completed : String? = null, var profile_id: String? = null,
    var lineup: String? = null, var ott_provider: String?= null, var series_id: String?= null, var shared_ref_id : String? = null
) {
    /**
     * Plain getters exposing ref_type and category, since the snake_case property names produce
     * differently named accessors.
     */
    fun getReferenceType() : String? {
        return ref_type
    }

    fun getCategoryLabel() : String? {
        return category
    }
}
