// Stand-in for androidx.media3 (not served): thrown when subtitles cannot be decoded.
package androidx.media3.extractor.text;

import androidx.annotation.Nullable;
import androidx.media3.decoder.DecoderException;

public class SubtitleDecoderException extends DecoderException {
    public SubtitleDecoderException(String message) {
        super(message);
    }

    public SubtitleDecoderException(@Nullable Throwable cause) {
        super(cause);
    }

    public SubtitleDecoderException(String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
