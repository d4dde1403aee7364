// Stand-in for androidx.media3 (not served): gives the estimated network bandwidth that adaptive track selection uses.
package androidx.media3.exoplayer.upstream;

public interface BandwidthMeter {
    long getBitrateEstimate();
}
