// Stand-in for androidx.media3 (not served): chooses the decoders for a MIME type; DEFAULT asks MediaCodecUtil.
package androidx.media3.exoplayer.mediacodec;

import java.util.List;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = MediaCodecUtil::getDecoderInfos;

    List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException;
}
