/*
 * Publishes outgoing messages to a Google Cloud Pub/Sub topic over HTTP, after getting an OAuth
 * access token in exchange for a JWT assertion. postMessage calls fetchNewAuthTokenIfNotValid,
 * which may call generateAuthToken and write the resulting Token2 into pubSubSettings.token.
 * postMessage then reads that token for its Bearer header. Each HTTP call builds its own Ktor
 * client from HttpClientConfigBlock and closes it after the request. Failures and exceptions are
 * not thrown to callers but come back as values with success false.
 */
package com.torvatro.kmm.reta.api

import com.torvatro.kmm.reta.api.operations.PubSubOperation
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.time.TimeSource
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import reta.logging.RetaLogger
import messages.OutgoingMessage

/**
 * Renewals overwrite pubSubSettings.token, so the current token lives in that object across calls.
 */
class PubSubApiClientImpl(
    val pubSubSettings: RetaClient,
    val logger: RetaLogger?,
) {
    /**
     * Used to mark when a token arrives and passed to isNearExpiry; monotonic marks are not moved
     * by wall-clock changes.
     */
    val timeSource = TimeSource.Monotonic

    /**
     * Each payload is turned into text, UTF-8 encoded and then Base64 encoded for the publish
     * body, so a payload whose text is "hi" becomes "aGk=".
     */
    @OptIn(ExperimentalEncodingApi::class)
    private fun encodeMessages(messages: List<OutgoingMessage>): Messages =
        Messages(
            messages = messages.map {
                Message2(
                    data = Base64.encode(it.payload.toString().encodeToByteArray()),
                    // Extras without a value are left out, as Pub/Sub attribute values are strings.
                    attributes = it.extras.entries.mapNotNull { e -> e.value?.let { v -> e.key to v } }.toMap(),
                )
            }
        )

    /**
     * Renews only when isNearExpiry reports false for the stored token; whatever generateAuthToken
     * returns, even a failed Token2 with no token string, replaces pubSubSettings.token.
     */
    suspend fun fetchNewAuthTokenIfNotValid() {
        if (!pubSubSettings.token.isNearExpiry(timeSource)) {
            pubSubSettings.token =
                generateAuthToken(assertion = pubSubSettings.config.assertion())
        }
    }

    /**
     * Uses the JWT-bearer grant to trade the assertion for an access token; the outcome is carried
     * in the returned Token2's retaResponse instead of being thrown.
     */
    suspend fun generateAuthToken(assertion: String): Token2 {
        val action = PubSubOperation.RENEW_TOKEN
        logger?.debug("RetaPubSubApiClient","Reta : Generating Auth Token")
        try {
            val client = HttpClient(HttpClientConfigBlock)
            val httpResponse: HttpResponse =
                client.request {
                    url("https://www.googleapis.com/oauth2/v4/token")
                    setBody(
                        """{
                "grant_type": "urn:ietf:params:oauth:grant-type:jwt-bearer",
                "assertion": "$assertion"
            }""".trimIndent()
                    )
                    contentType(ContentType.Application.Json)
                    method = HttpMethod.Post
                }
            client.close()
            // Parsed before the status check so that a failure can quote the server's error JSON
            // in statusDescription.
            val jsonResponse: JsonObject = httpResponse.getJsonResponse()
            //
            // Failed Auth Token Response
            //
            if (!httpResponse.status.isSuccess()) {
                logger?.debug("RetaPubSubApiClient","AuthToken Failure $jsonResponse")
                return Token2(
                    retaResponse = RetaResponse(
                        success = false,
                        retaApiOperation = action.code(),
                        statusCode = httpResponse.status.value,
                        statusDescription = "AuthToken Failure $jsonResponse"
                    )
                )
            }

            //
            // Successful Auth Token Response
            //
            logger?.debug("RetaPubSubApiClient","AuthToken Success")
            val tokenString = jsonResponse["access_token"]?.jsonPrimitive?.content.toString()
            // expires_in is a count of seconds under OAuth 2.0; if it is missing or not numeric,
            // timeToExpire is null.
            val timeToExpire: Int? = jsonResponse["expires_in"]?.jsonPrimitive?.content?.toIntOrNull()

            // expiryTime is the mark taken when the token arrived; together with timeToExpire, for
            // example 3600 seconds, it gives the token's lifetime.
            return Token2(
                retaResponse = RetaResponse(
                    success = true,
                    retaApiOperation = action.code(),
                    statusCode = httpResponse.status.value
                ),
                token = tokenString,
                expiryTime = timeSource.markNow(),
                timeToExpire = timeToExpire
            )

        } catch (e: Exception) {
            // Network and other exceptions become a failed Token2 marked exceptionOccurred and
            // carrying no status code.
            logger?.errorMessage("RetaPubSubApiClient","Exception generating Auth Token: $e")
            return Token2(
                retaResponse = RetaResponse(
                    success = false,
                    retaApiOperation = action.code(),
                    statusDescription = "Exception generating Auth Token: ${e.message}",
                    exceptionOccurred = true,
                    exceptionName = e.classSimpleName()
                )
            )
        }
    }

    /**
     * Decodes with the default Json settings, not JsonConfigBlock's. A body that cannot be read or
     * is not a JSON object yields an empty object, so logging and failure messages do not throw
     * here.
     */
    suspend fun HttpResponse.getJsonResponse(): JsonObject {
        return try {
            val rString = this.bodyAsText()
            Json.decodeFromString(JsonObject.serializer(), rString)
        } catch (Exception: Exception) {
            logger?.errorMessage("RetaPubSubApiClient","Exception in getJsonResponse : $Exception")
            JsonObject(emptyMap())
        }
    }

    suspend fun postMessage(messages: List<OutgoingMessage>): RetaResponse {
        val action = PubSubOperation.PUSH_EVENT
        try {
            // May overwrite pubSubSettings.token, so the check below sees the renewed token.
            fetchNewAuthTokenIfNotValid()

            // Publishes only when isNearExpiry reports true after the renewal step. Otherwise it
            // returns the stored token's retaResponse, which after a failed renewal describes that
            // failure.
            if (pubSubSettings.token.isNearExpiry(timeSource)) {
                val jsonString = Json.encodeToString(Messages.serializer(), encodeMessages(messages))
                logger?.debug("RetaPubSubApiClient",jsonString)
                val client = HttpClient(HttpClientConfigBlock)
                val httpResponse: HttpResponse = client.request {
                    // endpoint fills the project segment and apiKey fills the topic segment, so
                    // endpoint "p1" and apiKey "t1" give the path projects/p1/topics/t1:publish.
                    url("https://pubsub.googleapis.com/v1/" +
                        "projects/${pubSubSettings.endpoint}/topics/" +
                        "${pubSubSettings.apiKey}:publish")
                    setBody(jsonString)
                    contentType(ContentType.Application.Json)
                    header(HttpHeaders.Authorization, "Bearer ${pubSubSettings.token.token}")
                    header(HttpHeaders.ContentType, "application/json")
                    method = HttpMethod.Post
                }
                client.close()
                val isSuccess = httpResponse.status.isSuccess()
                // The body is parsed here only when a logger is present; after a failed post it is
                // parsed again below to build the status description.
                logger?.let { log ->
                    val jsonResponse = httpResponse.getJsonResponse()
                    if (isSuccess) {
                        log.debug("RetaPubSubApiClient","Post Message Success $jsonResponse")
                    } else {
                        log.debug("RetaPubSubApiClient","Post Message Failure $jsonResponse")
                    }
                }
                if (isSuccess) {
                    return RetaResponse(
                        success = true,
                        retaApiOperation = action.code(),
                        statusCode = httpResponse.status.value
                    )
                }
                else {
                    val jsonResponse: JsonObject = httpResponse.getJsonResponse()

                    return RetaResponse(
                        success = false,
                        retaApiOperation = action.code(),
                        statusCode = httpResponse.status.value,
                        statusDescription = "Post Message Failure $jsonResponse"
                    )
                }
            } else {
                return pubSubSettings.token.retaResponse
            }
        } catch (e: Exception) {
            // Exceptions from renewal, encoding or the request all end here as a failed response
            // with no status code.
            logger?.errorMessage("RetaPubSubApiClient","Exception in post message : $e")
            return RetaResponse(
                success = false,
                retaApiOperation = action.code(),
                statusDescription = "Exception is posting Message: ${e.message}",
                exceptionOccurred = true,
                exceptionName = e.classSimpleName()
            )
        }
    }

}
