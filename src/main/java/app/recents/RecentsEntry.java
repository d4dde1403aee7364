/*
 * Wraps one recents list item with a watched flag that starts false.
 */
package app.recents;

import com.symerex.client.rest.data.RecentsListItem;

public final class RecentsEntry {
    public final RecentsListItem item;
    public boolean watched = false;

    public RecentsEntry(RecentsListItem item) {
        this.item = item;
    }
}
