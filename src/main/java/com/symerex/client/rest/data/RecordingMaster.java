package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * All recordings and series recordings of the profile.
 */
public class RecordingMaster {
    public RecordingsResponse recordings;
    @SerializedName("series_recordings")
    public SeriesRecordings seriesRecordings;
    public static class SeriesRecordings {
        public List<SeriesRecording> series_recording;
    }
}
