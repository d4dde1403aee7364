/*
 * Stores one cached HTTP response per hashed request URL as an ObjectBox entity.
 */
package com.symerex.client.cache

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class ClientCacheEntry(
    @Id var id: Long = 0,
    var key: String,
    var timestamp: Long,
    var body: String,
    var header: String,
    var message: String
)
