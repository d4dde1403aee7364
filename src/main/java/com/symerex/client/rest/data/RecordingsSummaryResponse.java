package com.symerex.client.rest.data;

import java.util.List;

/**
 * A page of recording summaries; next_page_cursor is empty on the last page.
 */
public class RecordingsSummaryResponse {
    public List<Recording> recording_summaries;
    public String next_page_cursor;
}
