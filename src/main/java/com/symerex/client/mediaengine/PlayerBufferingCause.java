package com.symerex.client.mediaengine;

/**
 * Why the player is buffering; passed in the session extras as "BUFFERING_CAUSE".
 */
public enum PlayerBufferingCause {
    NEW_SESSION,
    SEEK,
    NETWORK
}
