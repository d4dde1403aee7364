// Stand-in for androidx.media3 (not served): holds the format a sample stream reports when it is read with a format holder.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;

public final class FormatHolder {
    @Nullable public Format format;

    public void clear() {
        format = null;
    }
}
