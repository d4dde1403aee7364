/*
 * Turns ClientCacheEntry objects into ObjectBox native cursor calls. ObjectBox gets this cursor
 * through the nested Factory, which ClientCacheEntry_ exposes, and the property ids used here come
 * from ClientCacheEntry_. put sends the four string properties in a first collect call, then sends
 * the timestamp with the entity's id in a second call that finishes the write, and stores the
 * returned id back on the entity.
 */
package com.symerex.client.cache;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * A {@link io.objectbox.Cursor} class for {@link ClientCacheEntry}.
 * Used internally by ObjectBox for all database operations on this entity type.
 */
public final class ClientCacheEntryCursor extends Cursor<ClientCacheEntry> {
    public static final ClientCacheEntry_.EntryIdGetter idGetter = ClientCacheEntry_.__ID_GETTER;

    /**
     * Property ids taken from ClientCacheEntry_, for example key is 2 and message is 6; put pairs
     * each value with its id so the store knows which column the value fills.
     */
    public static final int keyId = ClientCacheEntry_.key.id;
    public static final int timestampId = ClientCacheEntry_.timestamp.id;
    public static final int bodyId = ClientCacheEntry_.body.id;
    public static final int headerId = ClientCacheEntry_.header.id;
    public static final int messageId = ClientCacheEntry_.message.id;

    public ClientCacheEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ClientCacheEntry_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ClientCacheEntry entity) {
        return idGetter.getId(entity);
    }

    @Override
    public long put(ClientCacheEntry entity) {
        String key = entity.getKey();
        // A null string gets id 0, so its slot in the collect call is skipped instead of being
        // written.
        int __id1 = key != null ? keyId : 0;
        String body = entity.getBody();
        int __id3 = body != null ? bodyId : 0;
        String header = entity.getHeader();
        int __id4 = header != null ? headerId : 0;
        String message = entity.getMessage();
        int __id5 = message != null ? messageId : 0;

        // The first call collects the string properties, the second one completes the put with the timestamp.
        collect400000(cursor, 0, 1,
                __id1, key,
                __id3, body,
                __id4, header,
                __id5, message);

        // The entity's current id goes in with the timestamp; the three trailing long slots carry
        // id 0 and so are ignored.
        long id = collect004000(cursor, entity.getId(), 2,
                timestampId, entity.getTimestamp(),
                0, 0L,
                0, 0L,
                0, 0L);
        // Writing the returned id back lets a later put of the same object reuse that id.
        entity.setId(id);
        return id;
    }

    public static final class Factory implements CursorFactory<ClientCacheEntry> {
        @Override
        public Cursor<ClientCacheEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ClientCacheEntryCursor(tx, cursor, boxStore);
        }
    }
}
