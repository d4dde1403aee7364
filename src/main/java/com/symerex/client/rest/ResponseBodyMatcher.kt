/*
 * Checks a response body, or a serialized ErrorWrapper, against a list of JSON matchers and
 * returns the first one that fits. Both match overloads convert their input to a JSONObject and
 * test the matchers in list order. Each matcher value is a regex applied to the same top-level key
 * of the input.
 */
package com.symerex.client.rest

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.symerex.platform.core.dto.ErrorWrapper

import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Used to match the response body of a complete HTTP request to a JSON object.
 *
 * @property matcherList The list of JSON objects used to match against the response body. Every
 * key/value from the JSON objects must match fields in the response body for a match.
 * @property logger The callback interface used for matcher logging.
 */
class ResponseBodyMatcher(
    private val matcherList: List<JSONObject>,
    private val logger: Logger
) {

    private val gson = Gson()

    interface Logger {
        fun e(tag: String, message: String )
    }

    private companion object {
        private const val TAG = "ResponseBodyMatcher"
        private const val DEFAULT_BUFFER_SIZE_BYTES: Long = 2000
    }

    /**
     * Every key of the matcher is a regex that must fully match the response's value for that key.
     * A missing or empty value, or an empty pattern, fails at once, and a matcher with no keys
     * never matches. Example: a matcher code of "4\d\d" matches a response whose code is 404,
     * because optString turns it into "404".
     */
    private fun matchAgainst(responseContent: JSONObject, matcher: JSONObject): Boolean {

        var numberOfMatchingChecks = 0
        matcher.keys().forEach {
            val value: String? = responseContent.optString(it).takeIf { it.isNotEmpty() }
            val pattern: Regex? = matcher.optString(it).takeIf { it.isNotEmpty() }?.toRegex()

            when {
                value == null || pattern == null -> {
                    return false
                }
                !pattern.matches(value) -> {
                    return false
                }
                else -> {
                    ++numberOfMatchingChecks
                }
            }
        }

        return numberOfMatchingChecks > 0
    }

    private fun matchAgainstMatcherList(
        responseContentJSONObject: JSONObject,
        matcherListJSONObjectList: List<JSONObject>
    ): JSONObject? {
        matcherListJSONObjectList.forEach { matcher ->
            if (matchAgainst(responseContentJSONObject, matcher)) {
                return matcher
            }
        }
        return null
    }

    private fun parse(responseBody: ResponseBody) : JSONObject? {
        return try {
            JSONObject(responseBody.charStream().use { it.readText() })
        } catch (jSONException: JSONException) {
            null
        }
    }

    /**
     * Gson drops null fields by default, so a null ErrorWrapper field reads as empty and fails any
     * matcher that names it.
     */
    fun match(errorWrapper: ErrorWrapper) : JSONObject? {
        val jsonElement : JsonElement = gson.toJsonTree(errorWrapper)
        val errorWrapperJSON = (jsonElement as JsonObject).toString()
        val errorWrapperJSONObject = JSONObject(errorWrapperJSON)
        return matchAgainstMatcherList(errorWrapperJSONObject, matcherList)
    }

    /**
     * peekBody copies at most bufferSizeInBytes without consuming the body, so later readers still
     * see it. Without Content-Length only 2000 bytes are read, and a longer body is cut off and
     * will usually fail to parse, giving null.
     */
    fun match(response: Response): JSONObject? {
        val contentLengthHeader = response.header("Content-Length")?.toLong()
        val bufferSizeInBytes = contentLengthHeader ?: DEFAULT_BUFFER_SIZE_BYTES
        val responseContentJSONObject = parse(response.peekBody(bufferSizeInBytes))
        if (responseContentJSONObject == null) {
            logger.e(TAG, "cannot parse response body to a JSON object (${response.request.url})")
        }

        return responseContentJSONObject?.let {
            matchAgainstMatcherList(it, matcherList)
        }
    }

}
