package com.symerex.client.connect.core.models;

import app.recents.RecentsEntry;
import app.recents.RecentsRepositoryImpl;
import com.symerex.client.rest.data.RecentsListItem;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deferred model work picked by selector. 0: the episodes of one season of a SeasonDataSource
 * (first: season number, second: filter). 1: after a successful upload, the uploaded recents of a
 * RecentsRepositoryImpl are stored in its cache under the user (first: user id, second: items)
 * and TRUE is returned.
 */
public final class ModelTask implements Callable<Object> {
    private final Object target;
    private final Object first;
    private final Object second;
    private final int selector;

    public ModelTask(Object target, Object first, Object second, int selector) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.selector = selector;
    }

    @Override
    public Object call() {
        if (selector == 0) {
            SeasonDataSource source = (SeasonDataSource) target;
            return source.fetchEpisodes(source.buildEpisodeQuery((String) first, (String) second));
        }
        RecentsRepositoryImpl repository = (RecentsRepositoryImpl) target;
        for (RecentsListItem item : (List<RecentsListItem>) second) {
            repository.cache.save((String) first, new RecentsEntry(item));
        }
        return Boolean.TRUE;
    }
}
