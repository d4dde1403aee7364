/*
 * Configures each Ktor HttpClient it is passed to by installing content negotiation, set up by
 * ContentNegotiationBlock.
 */
package com.torvatro.kmm.reta.api

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation

internal object HttpClientConfigBlock : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(ContentNegotiation, ContentNegotiationBlock)
    }
}
