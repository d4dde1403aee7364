/*
 * Acts as an RxJava error fallback: it saves each given recents item into the owner's local cache
 * under the owner's current user id, then reports false. The error passed to apply is never read.
 * The lists are fixed at construction, so this instance writes the same items every time it runs.
 */
package app.recents;

import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * On a failed upload, writes the new recents back into the local cache.
 */
public final class RecentsMerger implements io.reactivex.rxjava3.functions.Function {
    public final List existing;
    public final RecentsRepositoryImpl owner;
    public final List recents;

    public RecentsMerger(RecentsRepositoryImpl owner, ArrayList recents, ArrayList existing) {
        this.owner = owner;
        this.recents = recents;
        this.existing = existing;
    }

    @Override
    public final Object apply(Object obj) {
        RecentsRepositoryImpl recentsRepositoryImpl = this.owner;
        // When hasItems reports no recents, nothing is written, but the result is still false.
        if (StringUtils.hasItems(this.recents)) {
            HashMap hashMap = new HashMap();
            // Indexes the earlier entries by ref_id; for a repeated ref_id, the later item
            // replaces the earlier one in the map.
            for (RecentsListItem recentsListItem : (List<RecentsListItem>) this.existing) {
                hashMap.put(recentsListItem.ref_id, recentsListItem);
            }
            for (RecentsListItem recentsListItem2 : (List<RecentsListItem>) this.recents) {
                RecentsListItem recentsListItem3 = (RecentsListItem) hashMap.get(recentsListItem2.ref_id);
                // Each item is wrapped in a new RecentsEntry, so its watched flag starts false.
                recentsRepositoryImpl.cache.save(recentsRepositoryImpl.userId, new RecentsEntry(recentsListItem2));
            }
        }
        // Returns false so that saveRecents' subscriber gets a normal false result instead of the
        // error.
        return Boolean.FALSE;
    }
}
