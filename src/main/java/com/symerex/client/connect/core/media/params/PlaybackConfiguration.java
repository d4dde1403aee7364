/*
 * Holds the options for one playback session as public mutable fields with fixed starting values.
 * The constructor reads the client config's "disable_secure_decoder" array and sets
 * secureDecoderDisabled when the device model appears in it. Every other field set in the
 * constructor gets a constant default.
 */
package com.symerex.client.connect.core.media.params;

import android.os.Build;
import android.util.TimingLogger;

import com.symerex.client.connect.core.ServiceAccessor;

import org.json.JSONArray;

public final class PlaybackConfiguration {

    public enum PreferredDecoder {
        HARDWARE, SOFTWARE
    }

    public boolean startOnPrepare = true;
    public boolean audioEnabled = true;
    public boolean loopEnabled = false;
    public boolean muted = false;

    public float playbackSpeed = 1.0f;


    public boolean subtitlesEnabled = true;
    public boolean closedCaptionsEnabled = true;
    /** Whether the session publishes title, description, duration and art as media metadata. */
    public boolean publishMetadata = true;

    public String drmSessionId = null;
    public PreferredDecoder preferredDecoder = PreferredDecoder.HARDWARE;
    public boolean secureDecoderDisabled;
    public boolean tunneledPlayback;
    public boolean adaptiveBitrate;
    public boolean lowLatency;
    public boolean preloadEnabled;

    public int maxBitrate;

    public TimingLogger timingLogger;

    public final String decoderName;

    public boolean verboseLogging;

    public PlaybackConfiguration() {
        // The secure decoder is disabled for device models listed under "disable_secure_decoder".
        boolean secureDisabled = false;
        JSONArray array = ServiceAccessor.getClientConfig().getJsonArray("disable_secure_decoder");
        // Models are compared against Build.MODEL ignoring case, and the loop stops at the first
        // match. An empty array leaves the secure decoder enabled.
        for (int i = 0; i < array.length(); i++) {
            final String model = array.optString(i);
            if (Build.MODEL.equalsIgnoreCase(model)) {
                secureDisabled = true;
                break;
            }
        }
        secureDecoderDisabled = secureDisabled;
        tunneledPlayback = false;
        adaptiveBitrate = true;
        lowLatency = false;
        preloadEnabled = false;
        // Starting at Integer.MAX_VALUE means any real bitrate compares below the cap until a
        // caller lowers it.
        maxBitrate = Integer.MAX_VALUE;

        // decoderName is final and assigned only here, so every instance carries the same decoder
        // name.
        decoderName = "OMX.google.h264.decoder";
    }

}
