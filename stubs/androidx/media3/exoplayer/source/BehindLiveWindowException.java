// Stand-in for androidx.media3 (not served): thrown when playback of a live stream has fallen behind its window.
package androidx.media3.exoplayer.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
        super();
    }
}
