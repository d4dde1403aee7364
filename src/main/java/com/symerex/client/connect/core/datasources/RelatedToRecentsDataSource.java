/*
 * Builds related content from recently watched items. fetchPage loads from a
 * RecentlyWatchedDataSource, takes only its first emission, and maps it through ActionHandler and
 * then RecordingQueryMapper with the requested index. Paging state is split between two sources:
 * isMoreAvailable reports the RelatedContentDataSource's hasNext, and setPageSize writes the size
 * to both this source and that one.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.util.ClientUtils;

import io.reactivex.rxjava3.core.Observable;
import app.recents.RecentsQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RelatedToRecentsDataSource extends ContentDataSource {

    public ContentData currentData;
    public final RecentlyWatchedDataSource repository;
    public final RelatedContentDataSource remoteSource;

    public RelatedToRecentsDataSource(AuthController authController) {
        super(Type.RELATED_TO_RECENTS, IndexedValue.class);
        this.repository = new RecentlyWatchedDataSource(0);
        this.remoteSource = new RelatedContentDataSource(authController);
    }

    @Override
    public final boolean isPageable() {
        // getClass is only a null check on the repository; the result is always true.
        this.repository.getClass();
        return true;
    }

    @Override
    public Observable fetchPage(Object requestData) {
        IndexedValue indexedValue = (IndexedValue) requestData;
        String sourceId = null;
        Object query = null;
        // With enhanced recommendations on, the query is limited to the vod, program and recording
        // types.
        List types = ClientUtils.supportsEnhancedRecommendations() ? java.util.Arrays.asList(new String[]{
                "vod", "program", "recording"
        }) : null;
        // Without enhanced recommendations the repository is queried with no filter.
        if (types != null) {
            // Index 1 picks movies, 2 the default categories and 3 all categories; any other index
            // leaves sourceId null in the query.
            int index = indexedValue.index;
            if (index == 1) {
                sourceId = "movies";
            } else if (index == 2) {
                sourceId = Constants.defaultCategories;
            } else if (index == 3) {
                sourceId = Constants.allCategories;
            }
            // Passing the types through a HashSet removes duplicates but not order guarantees, so
            // refIds holds the three types in no fixed order.
            Set set = new HashSet<>();
            RecentsQuery recommendationQuery = new RecentsQuery();
            recommendationQuery.sourceId = sourceId;
            set.addAll(types);
            // type is set to the string "true", not to a content type.
            recommendationQuery.type = Boolean.TRUE.toString();
            recommendationQuery.limit = 15;
            recommendationQuery.refIds = new ArrayList<>(set);
            query = recommendationQuery;
        }
        // take(1) ends the stream after the repository's first result, so each fetch maps one
        // snapshot of recents.
        return this.repository.load(query).take(1L).map(new ActionHandler(2))
                .map(new RecordingQueryMapper(this, indexedValue));
    }

    @Override
    public final boolean isMoreAvailable() {
        return this.remoteSource.hasNext;
    }

    @Override
    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        // Keeps the remote source's page size in step with this one, since isMoreAvailable reads
        // the remote source's state.
        this.remoteSource.pageSize = pageSize;
    }
}
