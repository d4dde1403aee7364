package com.symerex.client.personalization.objectbox;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/** 
 * Cursor implementation for "SearchRecentsData".
 */
public final class SearchRecentsDataCursor extends Cursor<SearchRecentsData> {

    /**
     * Builds SearchRecentsData cursors for the factory exposed by SearchRecentsData_.
     */
    public static final class SearchRecentsDataCursorFactory implements CursorFactory<SearchRecentsData> {

        @Override
        public Cursor<SearchRecentsData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SearchRecentsDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public static final SearchRecentsData_.SearchRecentsDataIdGetter idGetter = SearchRecentsData_.__ID_GETTER;


    /** Id from {@link SearchRecentsData_#keywordProperty}. */
    public static final int keywordId = SearchRecentsData_.keywordProperty.id;

    /** Id from {@link SearchRecentsData_#modifiedTimeProperty}. */
    public static final int modifiedTimeId = SearchRecentsData_.modifiedTimeProperty.id;

    /** Id from {@link SearchRecentsData_#profileIdProperty}. */
    public static final int profileIdId = SearchRecentsData_.profileIdProperty.id;

    /**
     * Ties the native cursor handle to SearchRecentsData_.__INSTANCE and its property ids.
     */
    public SearchRecentsDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchRecentsData_.__INSTANCE, boxStore);
    }

    /**
     * Writes the given object to the ObjectBox database.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(SearchRecentsData entity) {
        String keyword = entity.getKeyword();
        // A null keyword or profile id is sent with id 0 so that property is skipped rather than
        // stored.
        int idKeyword = keyword != null ? keywordId : 0;
        String profileId = entity.getProfileId();
        int idProfileId = profileId != null ? profileIdId : 0;

        // All properties fit into a single call, which both starts and completes the put.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                idKeyword, keyword, idProfileId, profileId,
                0, null, 0, null,
                modifiedTimeId, entity.getModifiedTime(),
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        // Stores the assigned id on the entity so that a repeat put updates the same row instead
        // of inserting a new one.
        entity.setId(id);
        return id;
    }

    @Override
    public long getId(SearchRecentsData entity) {
        return idGetter.getId(entity);
    }

}
