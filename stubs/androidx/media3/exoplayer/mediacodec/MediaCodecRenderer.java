// Stand-in for androidx.media3 (not served): the base of the MediaCodec renderers; the code uses only its decoder
// initialization exception.
package androidx.media3.exoplayer.mediacodec;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        @Nullable public final String mimeType;
        public final boolean secureDecoderRequired;
        @Nullable public final MediaCodecInfo codecInfo;

        public DecoderInitializationException(Format format, @Nullable Throwable cause, boolean secureDecoderRequired,
                @Nullable MediaCodecInfo codecInfo) {
            super("Decoder init failed: " + (codecInfo == null ? "" : codecInfo.name + ", ") + format, cause);
            this.mimeType = format.sampleMimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.codecInfo = codecInfo;
        }
    }

    private MediaCodecRenderer() {
    }
}
