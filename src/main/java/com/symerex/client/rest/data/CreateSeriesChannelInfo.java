package com.symerex.client.rest.data;

/**
 * One channel of a series recording rule; a null channel id means all channels.
 */
public class CreateSeriesChannelInfo {
    public String channel_id;
    public boolean allow_repeat_recording;
    public String recording_policy;
    public boolean is_series_across_all_channels;

    public CreateSeriesChannelInfo() {
    }

    public CreateSeriesChannelInfo(String channelId, boolean allowRepeatRecording, String recordingPolicy,
            boolean acrossAllChannels) {
        this.channel_id = channelId;
        this.allow_repeat_recording = allowRepeatRecording;
        this.recording_policy = recordingPolicy;
        this.is_series_across_all_channels = acrossAllChannels;
    }
}
