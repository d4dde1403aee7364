/*
 * Builds Media3 adaptive track selections whose buffer thresholds and bandwidth fraction come from
 * a VeltaLix policy. bandwidthFractionPercentage is divided by 100, so 75 becomes 0.75f. The
 * Factory passes one policy to every selection it creates. Each construction also overwrites the
 * shared companion field currentPolicy, so that field holds the policy of the last selection
 * built. canSelectFormat applies the base bitrate test first and then checks video formats against
 * the policy's constraint.
 */
package app.player.tracks

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import app.veltalix.VeltaLix
import com.google.common.collect.ImmutableList

/**
 * Adaptive selection whose buffer and bandwidth settings come from a VeltaLix.
 */
class PolicyAdaptiveTrackSelection(
        group: TrackGroup,
        tracks: IntArray,
        bandwidthMeter: BandwidthMeter?,
        adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>,
        policy: VeltaLix

    ) : AdaptiveTrackSelection(
        group,
        tracks,
        0,
        bandwidthMeter,
        policy.minBufferShiftUpMs.toLong(),
        policy.maxBufferShiftDownMs.toLong(),
        25000L,
        1279,
        719,
        policy.bandwidthFractionPercentage.toFloat() / 100,
        0.75f,
        adaptationCheckpoints, Clock.DEFAULT) {

    /**
     * Runs on every construction, so selections built by different factories overwrite one
     * another's value here.
     */
    init { currentPolicy = policy }

    // policy this selection was built with, used by the format check
    private val ownPolicy: VeltaLix = policy

    override fun canSelectFormat(format: Format, trackBitrate: Int, effectiveBitrate: Long): Boolean {

        return if (trackBitrate <= effectiveBitrate) {
            val mimeType = format.sampleMimeType
            if (mimeType != null && mimeType.startsWith("video")) {
                val policy = ownPolicy
                val c = policy.getConstraint()
                val formatCodec = if(format.codecs !==null) format.codecs else ""
                val constraintCodecs = c.allowedVariants
                // These locals hold the constraint's maximum video width and height, which are
                // compared with format.width and format.height below.
                val constraintBitrateFraction = c.maxVideoWidth
                val constraintBitrate = c.maxVideoHeight
                val r = if(format.id !==null) format.id else ""
                // Each limit is inclusive: a bitrate of 3000000 against a maxBitrate of 3000000
                // passes, while 3000001 fails.
                val supportedInBuffer = format.bitrate <= c.maxBitrate
                val supportedBitrateInBandwidthFraction = format.width <= constraintBitrateFraction
                val supportedBitrate = format.height <= constraintBitrate
                // An unknown frame rate or size is Format.NO_VALUE (-1), so it passes these
                // upper-bound checks.
                val supportedMaxBitrate = format.frameRate <= policy.maxBandwidthLimit
                // A null allowedVariants list allows every format; otherwise the format id, or an
                // empty string when the id is null, must be in the list.
                val supportedResolution = constraintCodecs == null || constraintCodecs.contains(r)
                // With debugEnabled set, only codec strings containing ".42" pass; with
                // lowLatencyEnabled set, only "avc1.42" or "avc1.4d" pass; a flag that is off
                // always passes.
                val debugEnabled = if(policy.debugEnabled) formatCodec!!.contains(".42") else true
                val lowLatencyEnabled = if(policy.lowLatencyEnabled) (formatCodec!!.contains("avc1.42") || formatCodec.contains("avc1.4d")) else true
                // codec patterns are only compiled once the size and rate limits pass
                (supportedInBuffer
                        && supportedBitrateInBandwidthFraction && supportedBitrate
                        && supportedMaxBitrate
                        && (c.allowedVideoCodecsRegex.isEmpty() || c.allowedVideoCodecsRegex.any {
                            // Each entry is cast to String and compiled on every call, and one
                            // partial match is enough: the pattern avc1 matches avc1.64001f.
                            Regex(it as String).containsMatchIn(formatCodec)
                        })
                        && supportedResolution &&
                        debugEnabled &&
                        lowLatencyEnabled)
            } else {
                // Non-video formats and formats without a sample MIME type skip every policy
                // check.
                true
            }
        } else {
            // A track whose bitrate exceeds the effective bitrate is rejected before any policy
            // check.
            false
        }
    }

    companion object {
        // policy of the most recently created selection
        @JvmField
        var currentPolicy: VeltaLix = VeltaLix()
    }

    class Factory constructor(val policy: VeltaLix) : AdaptiveTrackSelection.Factory() {
        override
        fun createAdaptiveTrackSelection(group: TrackGroup, tracks: IntArray, type: Int, bandwidthMeter: BandwidthMeter?, adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>): AdaptiveTrackSelection {
            // The type argument is not forwarded; the selection's constructor always passes 0 as
            // the type.
            return PolicyAdaptiveTrackSelection(group, tracks, bandwidthMeter, adaptationCheckpoints, policy)
        }
    }

}
