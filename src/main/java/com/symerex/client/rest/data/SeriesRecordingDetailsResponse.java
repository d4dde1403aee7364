package com.symerex.client.rest.data;

import java.util.List;

/**
 * The series recordings of the profile.
 */
public class SeriesRecordingDetailsResponse {
    public List<SeriesRecording> series_recording_details;
}
