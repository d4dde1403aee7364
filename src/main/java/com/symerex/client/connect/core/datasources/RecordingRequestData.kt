/*
 * Holds a recording request type with optional genre and organisation strings.
 */
package com.symerex.client.connect.core.datasources

data class RecordingRequestData(
    val type: RecordingRequestType,
    val defaultRecGenre: String = "",
    val genres: String = "",
    val organisation: String = ""
)
