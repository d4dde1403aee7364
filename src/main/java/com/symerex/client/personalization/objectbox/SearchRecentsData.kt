package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * Id 0 marks a new record; ObjectBox assigns the real id when it is stored.
 */
@Entity
data class SearchRecentsData(
    @Id var id: Long = 0,
    var keyword: String? = null, var modified_time: Long = 0, var profile_id: String? = null
)
