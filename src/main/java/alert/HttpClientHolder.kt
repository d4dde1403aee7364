package alert

import okhttp3.OkHttpClient

/** The http client that the alert's audio and image downloads share. */
class HttpClientHolder(val httpClient: OkHttpClient)
