package com.symerex.client.rest.data;

import java.util.List;

/**
 * Result of creating or updating a series recording, per channel.
 */
public class SeriesRecordingResponse {
    public String series_id;
    public List<SeriesRecordingInfo> series_recording_info;
    public static class SeriesRecordingInfo {
        public String channel_id;
        public SeriesRecording series_recording;
        public com.symerex.platform.core.dto.ErrorWrapper error;
    }
}
