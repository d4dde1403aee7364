package com.symerex.client.rest.data;

import java.util.List;

/**
 * Recordings of one recording request.
 */
public class RecordingsResponse {
    public List<Recording> recording;
}
