package com.symerex.client.mediaengine;

/**
 * Playback state of a media engine player.
 */
public enum PlayerState {
    PLAY,
    PAUSED,
    CLOSED
}
