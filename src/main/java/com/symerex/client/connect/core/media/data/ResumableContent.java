package com.symerex.client.connect.core.media.data;

/**
 * How content can be resumed: its kind, and whether it resumes into live playback.
 */
public class ResumableContent {

    public enum Type {
        LIVE, CATCHUP, STARTOVER, BLACKOUT, OTHER
    }

    public final Type type;
    public final boolean live;

    public ResumableContent(Type type, boolean live) {
        this.type = type;
        this.live = live;
    }
}
