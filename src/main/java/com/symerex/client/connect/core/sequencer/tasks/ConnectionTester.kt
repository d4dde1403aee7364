package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.util.OperatorConfig
import okhttp3.OkHttpClient
import okhttp3.Request

/** Opens one HTTPS connection to the operator's secure host with a given client. */
class ConnectionTester {
    /** Any reply counts as a working connection; a failure to connect throws the IOException. */
    fun testConnection(client: OkHttpClient) {
        val request = Request.Builder().url("https://" + OperatorConfig.getSecureHost().orEmpty()).head().build()
        client.newCall(request).execute().close()
    }
}
