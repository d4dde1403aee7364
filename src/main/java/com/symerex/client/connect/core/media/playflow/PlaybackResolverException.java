/*
 * Resolver failure carrying a numeric code and the content it concerns; the code indexes a fixed
 * table of reason names that both the message and getErrorMessage use, e.g. code 4 gives
 * "RECORDING_NOT_READY: " followed by the content.
 */
package com.symerex.client.connect.core.media.playflow;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * The content asked for cannot be resolved to something playable; the code says why.
 */
public class PlaybackResolverException extends RuntimeException {

    private static final String[] REASONS = {
            "UNKNOWN",
            "NO_PLAYABLE_CONTENT",
            "AMBIGUOUS_CONTENT",
            "PROGRAM_NO_LONGER_AIRING",
            "RECORDING_NOT_READY",
            "RECORDING_ERROR",
            "LOCATION_RESTRICTED",
            "CONTENT_RESTRICTED",
            "DISASTER_RECOVERY_ACTIVE",
            "NO_ELIGIBLE_CONTENT"
    };

    private final int errorCode;
    public final ContentData content;

    public PlaybackResolverException(int errorCode, ContentData content) {
        super(reasonOf(errorCode) + ": " + content);
        this.errorCode = errorCode;
        this.content = content;
    }

    private static String reasonOf(int errorCode) {
        // Codes 1 to 9 name their own reason; 0, negatives and 10 or more read as UNKNOWN, while
        // getErrorCode still returns the raw code.
        return errorCode > 0 && errorCode < REASONS.length ? REASONS[errorCode] : REASONS[0];
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The reason name of the code, e.g. PROGRAM_NO_LONGER_AIRING for 3. */
    public String getErrorMessage() {
        return reasonOf(errorCode);
    }
}
