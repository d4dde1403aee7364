package com.symerex.client.mediaengine;

/**
 * How VideoView scales the video into its bounds.
 */
public enum ViewMode {
    NORMAL,
    ASPECT_FIT,
    FILL,
    ASPECT_FILL
}
