package com.symerex.client.rest

import java.net.URL
import java.net.URLEncoder

/**
 * URLs of resources fetched outside Retrofit, on the host of the given settings.
 */
class MobiRestURL(private val settings: MobiRestSettings) {
    @Volatile private var uses52Api = false

    /** Client config "use_vidless_thumbnail_api_v5_2" switches to the v5.2 thumbnail path. */
    fun setUses52Api(uses52Api: Boolean) {
        this.uses52Api = uses52Api
    }

    /**
     * URL of an image by its thumbnail id, scaled to the given size in the given format.
     */
    fun getThumbnailURL(id: String, width: Int, height: Int, keepAspect: Boolean, format: String): URL {
        val version = if (uses52Api) "v5.2" else "v5"
        val path = "core/$version/thumbnail/${settings.carrierProductVersion}/" + URLEncoder.encode(id, "UTF-8")
        return URL(settings.baseUrl + path + "?width=$width&height=$height&keep_aspect=$keepAspect&format=" +
            URLEncoder.encode(format, "UTF-8"))
    }
}
