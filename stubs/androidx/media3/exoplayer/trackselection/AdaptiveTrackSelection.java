// Stand-in for androidx.media3 (not served): an adaptive selection among the tracks of one group. It picks the
// highest-bitrate track that canSelectFormat allows for the bandwidth estimate times the bandwidth fraction (the lowest
// when none does); subclasses narrow canSelectFormat. The stand-in player makes no selections itself.
package androidx.media3.exoplayer.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public class AdaptiveTrackSelection {
    public static final class AdaptationCheckpoint {
        public final long totalBandwidth;
        public final long allocatedBandwidth;

        public AdaptationCheckpoint(long totalBandwidth, long allocatedBandwidth) {
            this.totalBandwidth = totalBandwidth;
            this.allocatedBandwidth = allocatedBandwidth;
        }
    }

    public static class Factory {
        public Factory() {
        }

        protected AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, int[] tracks, int type,
                BandwidthMeter bandwidthMeter, ImmutableList<AdaptationCheckpoint> adaptationCheckpoints) {
            return new AdaptiveTrackSelection(group, tracks, type, bandwidthMeter, 10_000, 25_000, 25_000, 1279, 719,
                    0.7f, 0.75f, adaptationCheckpoints, Clock.DEFAULT);
        }
    }

    private final TrackGroup group;
    // Track indices in the group, highest bitrate first.
    private final int[] tracks;
    @Nullable private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;

    /**
     * Ignores every duration, size, buffered fraction, checkpoint and clock argument; media3 uses
     * them to hold or switch quality over time.
     */
    protected AdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, @Nullable BandwidthMeter bandwidthMeter,
            long minDurationForQualityIncreaseMs, long maxDurationForQualityDecreaseMs,
            long minDurationToRetainAfterDiscardMs, int maxWidthToDiscard, int maxHeightToDiscard, float bandwidthFraction,
            float bufferedFractionToLiveEdgeForQualityIncrease, List<AdaptationCheckpoint> adaptationCheckpoints,
            Clock clock) {
        this.group = group;
        this.bandwidthMeter = bandwidthMeter;
        this.bandwidthFraction = bandwidthFraction;
        Integer[] sorted = new Integer[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            sorted[i] = tracks[i];
        }
        Arrays.sort(sorted, (a, b) -> Integer.compare(group.getFormat(b).bitrate, group.getFormat(a).bitrate));
        this.tracks = new int[tracks.length];
        for (int i = 0; i < sorted.length; i++) {
            this.tracks[i] = sorted[i];
        }
    }

    public final int length() {
        return tracks.length;
    }

    public final Format getFormat(int index) {
        return group.getFormat(tracks[index]);
    }

    /**
     * Recomputes the choice from the current estimate on each call; media3 keeps the index between
     * updateSelectedTrack calls and also weighs the buffered duration.
     */
    public int getSelectedIndex() {
        long estimate = bandwidthMeter == null ? Long.MAX_VALUE : bandwidthMeter.getBitrateEstimate();
        long effectiveBitrate = estimate == Long.MAX_VALUE ? Long.MAX_VALUE : (long) (estimate * bandwidthFraction);
        for (int i = 0; i < tracks.length; i++) {
            Format format = getFormat(i);
            if (canSelectFormat(format, format.bitrate, effectiveBitrate)) {
                return i;
            }
        }
        return tracks.length - 1;
    }

    public Format getSelectedFormat() {
        return getFormat(getSelectedIndex());
    }

    protected boolean canSelectFormat(Format format, int trackBitrate, long effectiveBitrate) {
        return trackBitrate <= effectiveBitrate;
    }
}
