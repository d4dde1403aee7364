/*
 * Function that turns a media type into a thumbnail-list template request through
 * InitMediaTask.createTemplateRequest, always with platform "android".
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.CoreAPI

internal class ThumbnailListTemplateFunction(
    private val outer: InitMediaTask,
    private val coreAPI: CoreAPI,
    private val deviceType: String,
    private val appVersion: String,
    private val locale: String,
    private val deviceName: String,
    private val firmware: String
) : (Any) -> Any? {
    private val platform = "android"
    override fun invoke(previous: Any): Any? {
        // The incoming value must be a SupportedMediaType. "thumbnail-list" is the request type
        // that TemplateResponseHandler checks to choose its list keys.
        val mediaType = previous as SupportedMediaType
        return outer.createTemplateRequest("thumbnail-list", coreAPI, mediaType, deviceType, appVersion, locale, deviceName, firmware, platform)
    }

}
