/*
 * Media3 codec selector for video. When decoderPreference.first is true, it narrows the decoder
 * list to one entry: the decoder named decoderPreference.second, else the first
 * hardware-accelerated decoder, else an empty list. For other MIME types, or when the flag is
 * false, the full MediaCodecUtil list is returned unchanged.
 */
package app.player.tracks

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

class PreferredDecoderSelector : MediaCodecSelector {
    var decoderPreference = Pair(false, "")

    @Throws(MediaCodecUtil.DecoderQueryException::class)
    override fun getDecoderInfos(
            mimeType: String,
            secure: Boolean,
            tunneling: Boolean
    ): MutableList<MediaCodecInfo> {
        val options = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling)
        return if(mimeType.contains("video") && decoderPreference.first) {
            var selected = options.filter{it.name == decoderPreference.second}.firstOrNull()
            if(selected == null) {
                selected = options.filter{it.hardwareAccelerated}.firstOrNull()
            }
            if(selected != null) mutableListOf(selected) else mutableListOf()
        }
        else {
            options
        }
    }

}
