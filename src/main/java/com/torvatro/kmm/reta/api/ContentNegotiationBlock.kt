/*
 * Configures Ktor content negotiation to read and write application/json through a
 * kotlinx.serialization Json instance built with JsonConfigBlock's settings.
 */
package com.torvatro.kmm.reta.api

import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object ContentNegotiationBlock : (ContentNegotiation.Config) -> Unit {
    override fun invoke(config: ContentNegotiation.Config) {
        config.json(json = Json(builderAction = JsonConfigBlock), contentType = ContentType.Application.Json)
    }
}
