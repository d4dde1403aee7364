package com.symerex.client.mediaengine;

/**
 * Kind of an audio track. The ordinal is sent in the audio track preference, and tracks are
 * listed from the highest ordinal down, so the main track comes first.
 */
public enum MobiAudioTrackType {
    UNKNOWN,
    DESCRIPTION,
    MAIN;

    /** Only main tracks are offered on phones and tablets; TV offers every track. */
    public boolean isShownOnMobile() {
        return this == MAIN;
    }
}
