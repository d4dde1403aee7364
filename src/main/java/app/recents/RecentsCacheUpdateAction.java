package app.recents;

import com.symerex.client.rest.data.RecentsListItem;

import io.reactivex.rxjava3.functions.Action;

import java.util.List;

/**
 * Writes the new recents into the user's local cache. The entries they replace are collected
 * first, for the merge that a failed upload runs.
 */
public final class RecentsCacheUpdateAction implements Action {
    public final RecentsRepositoryImpl owner;
    public final List previousEntries;
    public final List items;
    public final String user;

    public RecentsCacheUpdateAction(RecentsRepositoryImpl owner, List previousEntries, List items, String user) {
        this.owner = owner;
        this.previousEntries = previousEntries;
        this.items = items;
        this.user = user;
    }

    @Override
    public final void run() {
        for (RecentsListItem item : (List<RecentsListItem>) items) {
            RecentsEntry previous = owner.cache.findById(user, item.ref_id);
            if (previous != null) {
                previousEntries.add(previous.item);
            }
            owner.cache.save(user, new RecentsEntry(item));
        }
    }
}
