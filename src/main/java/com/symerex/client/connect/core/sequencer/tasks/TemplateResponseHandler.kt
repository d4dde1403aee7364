/*
 * Saves the template from a template response in shared preferences. The key depends on the media
 * type and on whether the request was for the thumbnail list.
 */
package com.symerex.client.connect.core.sequencer.tasks

import com.symerex.client.connect.core.media.constants.SupportedMediaType
import com.symerex.client.rest.data.TemplateResponse

internal class TemplateResponseHandler(private val outer: InitMediaTask, private val requestType: String, private val type: SupportedMediaType) : (Any) -> Unit {

    override fun invoke(previous: Any) {
        // previous must be a TemplateResponse; any other type throws here.
        val response = previous as TemplateResponse
        val appPrefs = outer.sharedPrefsManager
        // Any request type other than "thumbnail-list" uses the thumbnails keys. For example, VOD
        // with "thumbnail-list" writes vod_thumbnail_list_template.
        val isList = "thumbnail-list" == requestType
        // A null template leaves the preferences untouched.
        response.template?.let { template ->
            appPrefs.prefsEditor.run {
                when (type) {
                    SupportedMediaType.LIVE -> putString(if (isList) "live_thumbnail_list_template" else "live_thumbnails_template", template)
                    SupportedMediaType.VOD -> putString(if (isList) "vod_thumbnail_list_template" else "vod_thumbnails_template", template)
                    SupportedMediaType.RECORDING -> putString(
                        if (isList) "recording_thumbnail_list_template"
                        else "recording_thumbnails_template", template
                    )
                }
                apply()
            }
        }
    }
}
