// Stand-in for androidx.media3 (not served): a renderer's decoder counters; the code only hands it to listeners, after
// waiting on its monitor until a renderer updating it lets go.
package androidx.media3.exoplayer;

public final class DecoderCounters {
}
