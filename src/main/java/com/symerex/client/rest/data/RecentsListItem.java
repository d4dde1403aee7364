/*
 * Plain holder for one recents entry, with public snake_case fields and a toString that lists all
 * fourteen of them. Every field has a starting value ("", 0L or false), so a new item has no nulls
 * until something assigns one.
 */
package com.symerex.client.rest.data;

public class RecentsListItem {
    public String recent_id = "";
    public String ref_id = "";
    public String ref_type = "";
    public String duration = "";
    public String current_stream_position = "";
    /**
     * A boxed Long, so it can still be set to null, in which case toString prints "null".
     */
    public Long creation_time = 0L;
    public String category = "";
    /**
     * A primitive boolean, while percent_completed next to it is kept as a string.
     */
    public boolean completed = false;
    public String em_format = "";
    public String percent_completed = "";
    public String lineup = "";
    public String ottProvider = "";
    public String series_id = "";
    public String shared_ref_id = "";

    @Override
    public String toString() {
        return "RecentsListItem{" +
                "recent_id='" + recent_id + '\'' +
                ", ref_id='" + ref_id + '\'' +
                ", ref_type='" + ref_type + '\'' +
                ", duration='" + duration + '\'' +
                ", current_stream_position='" + current_stream_position + '\'' +
                ", creation_time=" + creation_time +
                ", category='" + category + '\'' +
                ", completed=" + completed +
                ", em_format='" + em_format + '\'' +
                ", percent_completed='" + percent_completed + '\'' +
                ", lineup='" + lineup + '\'' +
                ", ottProvider='" + ottProvider + '\'' +
                ", series_id='" + series_id + '\'' +
                ", shared_ref_id='" + shared_ref_id + '\'' +
                '}';
    }
}
