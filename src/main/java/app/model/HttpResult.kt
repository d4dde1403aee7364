package app.model

import okhttp3.Headers

/**
 * The outcome of an ApiRequest: status code, body text (null when there is none) and headers.
 */
class HttpResult(val code: Int, val body: String?, val headers: Headers)
