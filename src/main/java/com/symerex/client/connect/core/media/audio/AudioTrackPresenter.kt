package com.symerex.client.connect.core.media.audio

import app.localization.LocalizedStrings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import java.util.Locale
import tracks.AudioTrack

/**
 * Names audio tracks for the track pickers. When the client config enables the mapping, the
 * language code is looked up in the "audio_language_label_mappings" JSON object; otherwise, or
 * when the code is not mapped, the language's display name in the current locale is shown.
 */
class AudioTrackPresenter(private val config: ClientConfig, private val localization: LocalizedStrings) {

    private val labelMappings: Map<String, String> by lazy {
        if (!config.hasKey("audio_language_label_mappings")) emptyMap()
        else Gson().fromJson<Map<String, String>>(
            config.getString("audio_language_label_mappings"),
            object : TypeToken<Map<String, String>>() {}.type
        ) ?: emptyMap()
    }

    fun getTrackLabel(track: AudioTrack): String {
        val language = track.language.orEmpty()
        if (config.hasKey("enable_audio_language_label_mapping") && config.getBoolean("enable_audio_language_label_mapping")) {
            labelMappings[language]?.let { return it }
        }
        return Locale(language).getDisplayLanguage(Locale.getDefault()).ifEmpty { language }
    }
}
