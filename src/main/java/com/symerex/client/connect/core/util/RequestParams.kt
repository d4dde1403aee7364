/*
 * Collects request parameters into a map. When building, it adds a config_params entry holding the
 * client query string, encoded as base64. buildRequestParams copies params first, so repeated
 * builds leave the stored entries unchanged.
 */
package com.symerex.client.connect.core.util

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class RequestParams {
    val params = HashMap<String?,String>()
    private val extraParams = HashMap<String,String>()

    fun addParam(key: String?, value: String) {
        params[key] = value
    }

    fun buildRequestParams(): Map<String?,String> {

        val map = HashMap<String?,String>()
        map.putAll(params)

        val rawArg = StringBuilder().apply {
            append(ClientUtils.buildQueryParams())
            if (extraParams.isNotEmpty()) {
                for ((key, value) in extraParams) {
                    append("&$key=")
                    try {
                        // Each extra value is URL-encoded as UTF-8, while its key is appended as
                        // it is.
                        append(URLEncoder.encode(value, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        append(value)
                    }
                }
            }
        }.toString()

        // URL_SAFE uses - and _ instead of + and /, and NO_WRAP leaves out line breaks, so the
        // value fits in a single parameter.
        val base64Arg = Base64.encodeToString(
            rawArg.encodeToByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP
        )

        // A caller param named config_params is overwritten by this entry.
        map["config_params"] = base64Arg

        return map
    }

}
