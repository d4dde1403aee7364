package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body of a series recording update: the series, the recording devices and one rule per channel.
 */
public class UpdateSeriesRecording {
    public String series_id;
    public List<String> recording_devices;
    public List<CreateSeriesChannelInfo> series_channel_info;

    public UpdateSeriesRecording() {
    }

    public UpdateSeriesRecording(String seriesId, List<String> recordingDevices, List<CreateSeriesChannelInfo> channelInfo) {
        this.series_id = seriesId;
        this.recording_devices = recordingDevices;
        this.series_channel_info = channelInfo;
    }
}
