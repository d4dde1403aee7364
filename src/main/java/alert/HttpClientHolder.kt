package alert

import okhttp3.OkHttpClient

/**
 * Holds the http client that alert downloads go through.
 */
class HttpClientHolder(val httpClient: OkHttpClient)
