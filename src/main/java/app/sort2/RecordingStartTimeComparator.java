/*
 * Sorts recordings with the latest start time first, because the arguments are passed to
 * Long.compare in reverse order.
 */
package app.sort2;

import com.symerex.client.rest.data.Recording;

import java.util.Comparator;

public final class RecordingStartTimeComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return Long.compare(((Recording) second).recording_start_time, ((Recording) first).recording_start_time);
    }
}
