package com.symerex.client.connect.core.recording

import androidx.media3.common.util.ParsableByteArray
import com.symerex.client.rest.data.SeriesRecordingResponse

class SeriesRecordingUpdateConsumer(private val mimeType: String) : io.reactivex.rxjava3.functions.Consumer<SeriesRecordingResponse> {
    override fun accept(apiResponse: SeriesRecordingResponse) {
        RecordingManager.handleSeriesResponse(apiResponse, "update", mimeType)
    }
    companion object {
        /**
         * Builds a codec string from the profile and level bits of the given bytes, or returns
         * null for an unsupported profile.
         */
        @JvmStatic
        fun fromBitstream(reader: ParsableByteArray): SeriesRecordingUpdateConsumer? {
            // Skip 2 bytes that we don't care about
            reader.skipBytes(2)

            // The upper seven bits pick the codec family, e.g. 0x10 gives 8.
            val profile = reader.readUnsignedByte()
            val codecCount = profile shr 1

            /* Level: the low bit of the profile byte followed by the top five bits of the next byte. */
            val levelFlag = (profile and 1 shl 5) or (reader.readUnsignedByte() shr 3 and 0x1F)

            val baseString = when(codecCount) {
                8 -> {
                    "hev1"
                }

                9 -> {
                    "avc3"
                }

                4, 5, 7 -> {
                    "dvhe"
                }

                else -> return null
            }

            // The count is printed after "0" unpadded; e.g. count 8, level 4 gives "hev1.08.04",
            // and level 12 gives "hev1.08.12".
            var codecString = "$baseString.0${codecCount}"
            codecString += if (levelFlag >= 10) "." else ".0"
            codecString += levelFlag

            return SeriesRecordingUpdateConsumer(codecString)
        }
    }
}
