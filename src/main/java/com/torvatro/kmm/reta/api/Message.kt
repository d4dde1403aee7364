/*
 * Serializable message made of a data string and string attributes, empty by default.
 */
package com.torvatro.kmm.reta.api

import kotlinx.serialization.Serializable

@Serializable
data class Message(
    val data: String,
    val attributes: Map<String, String> = emptyMap(),
)
