/*
 * Describes one ad video playback for Gson. The action, end reason and context are strings, and
 * the content length is a double, each filled through a plain setter.
 */
package com.symerex.client.connect.core.log.event.hpt;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

/** Playback of an ad (HPT) video: the action, why the video ended, its context and length. */
public class HPTPlaybackInfo extends BaseLogInfo {
    @SerializedName("action")
    private String action;

    @SerializedName("video_end_reason")
    private String videoEndReason;

    @SerializedName("hpt_context")
    private String hptContext;

    /**
     * This is a primitive double, so it reads 0.0 until setContentDuration is called. No unit is
     * fixed here.
     */
    @SerializedName("content_duration")
    private double contentDuration;

    public void setAction(String action) {
        this.action = action;
    }

    public void setVideoEndReason(String videoEndReason) {
        this.videoEndReason = videoEndReason;
    }

    public void setHptContext(String hptContext) {
        this.hptContext = hptContext;
    }

    public void setContentDuration(double contentDuration) {
        this.contentDuration = contentDuration;
    }
}
