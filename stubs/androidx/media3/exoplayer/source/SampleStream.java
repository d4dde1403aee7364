// Stand-in for androidx.media3 (not served): a stream of media samples read by a renderer (the app implements one for
// event messages).
package androidx.media3.exoplayer.source;

import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;

import java.io.IOException;

public interface SampleStream {
    int FLAG_PEEK = 1;
    int FLAG_REQUIRE_FORMAT = 1 << 1;
    int FLAG_OMIT_SAMPLE_DATA = 1 << 2;

    boolean isReady();

    void maybeThrowError() throws IOException;

    // Returns C.RESULT_NOTHING_READ, C.RESULT_BUFFER_READ or C.RESULT_FORMAT_READ.
    int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags);

    int skipData(long positionUs);
}
