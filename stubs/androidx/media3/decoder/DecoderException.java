// Stand-in for androidx.media3 (not served): thrown when a decoder fails.
package androidx.media3.decoder;

import androidx.annotation.Nullable;

public class DecoderException extends Exception {
    public DecoderException(String message) {
        super(message);
    }

    public DecoderException(@Nullable Throwable cause) {
        super(cause);
    }

    public DecoderException(String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
