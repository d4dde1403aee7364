package app.recents;

import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads the cached recents of the signed-in user, or of the profile when the user has none, keeping
 * the entries that match the query: ref types (comma-separated, empty for all), categories
 * (comma-separated, e.g. all of Constants.allCategories; an entry posted without a category is
 * kept) and completed flag (null for any). The cache order, newest first, is kept.
 */
public final class RecentsOwnerThenAvatarLookup implements Callable<List<RecentsEntry>> {
    public final RecentsRepositoryImpl owner;
    public final String refTypes;
    public final String category;
    public final Boolean completed;

    public RecentsOwnerThenAvatarLookup(RecentsRepositoryImpl owner, String refTypes, String category, Boolean completed) {
        this.owner = owner;
        this.refTypes = refTypes;
        this.category = category;
        this.completed = completed;
    }

    @Override
    public final List<RecentsEntry> call() {
        List<RecentsEntry> entries = StringUtils.hasText(owner.userId) ? owner.cache.listByProfile(owner.userId) : new ArrayList<>();
        if (entries.isEmpty() && StringUtils.hasText(owner.profileId)) {
            entries = owner.cache.listByProfile(owner.profileId);
        }
        List<String> types = StringUtils.hasText(refTypes) ? Arrays.asList(refTypes.split(",")) : null;
        List<RecentsEntry> result = new ArrayList<>();
        for (RecentsEntry entry : entries) {
            RecentsListItem item = entry.item;
            if ((types == null || types.contains(item.ref_type))
                    && (!StringUtils.hasText(category) || !StringUtils.hasText(item.category)
                        || !Collections.disjoint(StringUtils.split(category), StringUtils.split(item.category)))
                    && (completed == null || completed == item.completed)) {
                result.add(entry);
            }
        }
        return result;
    }
}
