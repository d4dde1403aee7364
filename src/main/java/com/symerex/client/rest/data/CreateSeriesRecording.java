package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body of a new series recording: the series, the recording devices, one rule per channel and
 * the device that asks.
 */
public class CreateSeriesRecording {
    public String series_id;
    public List<String> recording_devices;
    public List<CreateSeriesChannelInfo> series_channel_info;
    public String client_device_id;

    public CreateSeriesRecording() {
    }

    public CreateSeriesRecording(String seriesId, List<String> recordingDevices, List<CreateSeriesChannelInfo> channelInfo,
            String clientDeviceId) {
        this.series_id = seriesId;
        this.recording_devices = recordingDevices;
        this.series_channel_info = channelInfo;
        this.client_device_id = clientDeviceId;
    }
}
