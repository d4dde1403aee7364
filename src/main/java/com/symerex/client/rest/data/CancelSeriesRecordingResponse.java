/*
 * Pairs the cancelled series id with a list of per-channel entries; each entry repeats the series
 * id, names its channel and carries its own error.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * Result of cancelling a series recording, per channel.
 */
public class CancelSeriesRecordingResponse {
    public String series_id;
    public List<CancelSeriesChannelInfo> cancel_series_channel_info;
    public static class CancelSeriesChannelInfo {
        public String series_id;
        public String channel_id;
        /**
         * The error is per channel, so a single response can report a different outcome for each
         * channel of the series.
         */
        public com.symerex.platform.core.dto.ErrorWrapper error;
    }
}
