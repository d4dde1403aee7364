/*
 * Writes FavoriteData entities into an ObjectBox store through a cursor, using property ids taken
 * from FavoriteData_. put hands the two string fields and the timestamp to the collect call and
 * writes the returned id back into the entity. The nested Factory is how the store creates these
 * cursors.
 */
package com.symerex.client.rest.data;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * ObjectBox cursor for the {@link FavoriteData} entity.
 */
public final class FavoriteDataCursor extends Cursor<FavoriteData> {
    private static final FavoriteData_.FavoriteDataIdGetter ID_GETTER = FavoriteData_.__ID_GETTER;

    private static final int __ID_timestampMs = FavoriteData_.timestampMs.id;
    private static final int __ID_channelId = FavoriteData_.channelId.id;
    private static final int __ID_profileId = FavoriteData_.profileId.id;

    public FavoriteDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FavoriteData_.__INSTANCE, boxStore);
    }


    @Override
    public final long getId(FavoriteData entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(FavoriteData entity) {
        String channelId = entity.channelId;
        // A null string is passed with property id 0, the same id the call below uses for its
        // unused slots.
        int __id2 = channelId != null ? __ID_channelId : 0;
        String profileId = entity.profileId;
        int __id3 = profileId != null ? __ID_profileId : 0;

        // The result of collect is assigned to entity._objectId, so after put the entity holds the
        // id the store returned.
        return entity._objectId = collect313311(cursor, entity._objectId, 3, __id2, channelId, __id3, profileId, 0, null, 0, null,
                __ID_timestampMs, entity.timestampMs, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    }


    public static final class Factory implements CursorFactory<FavoriteData> {
        @Override
        public Cursor<FavoriteData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new FavoriteDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
