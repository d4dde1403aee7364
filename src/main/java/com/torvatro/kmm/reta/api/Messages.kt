/*
 * Serializable list of messages; when the field is absent, it decodes as an empty list.
 */
package com.torvatro.kmm.reta.api

import kotlinx.serialization.Serializable

@Serializable
data class Messages(
    val messages: List<Message> = emptyList()
)
