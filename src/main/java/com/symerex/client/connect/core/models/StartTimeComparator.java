/*
 * Orders content items by programData.start_time ascending and breaks ties by comparing channel_id
 * strings. For example, starts of 100 and 200 give a negative result, and equal starts on channels
 * "a" and "b" also give a negative result.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;

public final class StartTimeComparator implements rx.functions.Func2 {
    @Override
    public final Object call(Object object, Object object2) {
        ContentData content1 = (ContentData) object;
        ContentData content2 = (ContentData) object2;
        ProgramData p1 = content1.programData;
        ProgramData p2 = content2.programData;
        long startTime1 = p1.start_time;
        long startTime2 = p2.start_time;
        if (startTime1 == startTime2) {
            return p1.channel_id.compareTo(p2.channel_id);
        }
        return Integer.valueOf(Long.compare(startTime1, startTime2));
    }

}
