package com.symerex.client.rest.data;

public final class DefaultConstants {
    /** Playback session id reported before a playback session has started. */
    public static final int DEFAULT_PLAYBACK_SESSION_ID = -1;

    private DefaultConstants() {
    }
}
