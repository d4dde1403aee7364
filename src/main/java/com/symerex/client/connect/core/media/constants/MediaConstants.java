package com.symerex.client.connect.core.media.constants;

import java.util.Locale;

/**
 * Kinds of playable media and of player views.
 */
public final class MediaConstants {

    private MediaConstants() {
    }

    /** Ordinals matter: callers branch on 0 for live, 1 for on-demand and 2 for recordings. */
    public enum MEDIA_TYPE {
        LIVE, VOD, RECORDING
    }

    /** The media classes that have stream URL templates; the template key is the lower-case name. */
    public enum MEDIA_CLASS {
        TV, VOD, RECORDING;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum MEDIA_PLAYER_VIEW_TYPE {
        MAIN_PLAYER("main_player"), INLINE_PLAYER("inline_player");

        private final String value;

        MEDIA_PLAYER_VIEW_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
