package com.symerex.client.connect.core.media;

import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import playback3.PlaybackSessionModel;

/**
 * What the user is watching: the content, whether it is live, and where playback stands, so it
 * can be resumed later.
 */
public class UserExperienceModel {

    public enum Mode {
        LIVE_MODE, NON_LIVE_MODE
    }

    public ContentData content;
    public Mode mode = Mode.NON_LIVE_MODE;
    /** The playback position in milliseconds at the last update. */
    public long resumeMillis;

    public ContentData getContentData() {
        return content;
    }

    /** Takes content, mode and position from the playing session; a null argument leaves its part. */
    public void update(PlaybackSessionModel session, PlaybackStateCompat state) {
        if (session != null) {
            if (session.primaryContent != null) content = session.primaryContent;
            mode = session.mediaType == MediaConstants.MEDIA_TYPE.LIVE ? Mode.LIVE_MODE : Mode.NON_LIVE_MODE;
        }
        if (state != null) resumeMillis = state.getPosition();
    }
}
