package com.symerex.client.mediaengine;

/**
 * The ExoPlayer set-up a stream needs: HLS ("HLS5" transport) or DASH.
 */
public enum PlayerType {
    HLS_EXO,
    DASH_EXO
}
