/*
 * ObjectBox entity storing one search keyword with its modified time and profile id, exposed under
 * camelCase Java getter names.
 */
package com.symerex.client.personalization.objectbox

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class SearchRecentsData(
    @Id var id: Long = 0,
    var keyword: String? = null,
    @get:JvmName("getModifiedTime")
    var modified_time: Long = 0,
    @get:JvmName("getProfileId")
    var profile_id: String? = null
)
