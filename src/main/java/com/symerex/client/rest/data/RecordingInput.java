package com.symerex.client.rest.data;

import java.util.List;

/**
 * Body of a single recording request.
 */
public class RecordingInput {
    public String client_device_id;
    public String program_id;
    public String recording_id;
    public String post_roll_duration;
    public List<String> recording_devices;
}
