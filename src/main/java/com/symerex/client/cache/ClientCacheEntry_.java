/*
 * Describes the ClientCacheEntry entity to ObjectBox: its entity id, its names, its property list,
 * its cursor factory and its id getter. Each Property captures __INSTANCE when it is built, so
 * __INSTANCE must be declared before them. ClientCacheEntryCursor reads its id getter and its
 * property ids from the static fields here. getIdProperty depends on the id property staying first
 * in __ALL_PROPERTIES.
 */
package com.symerex.client.cache;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ClientCacheEntry". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ClientCacheEntry_ implements EntityInfo<ClientCacheEntry> {

    public static final ClientCacheEntryCursor.Factory __CURSOR_FACTORY = new ClientCacheEntryCursor.Factory();

    public static final EntryIdGetter __ID_GETTER = new EntryIdGetter();

    public final static ClientCacheEntry_ __INSTANCE = new ClientCacheEntry_();

    /**
     * The arguments after the instance are the ordinal and then the property id: key has ordinal 1
     * and id 2, and the later properties follow the same pattern up to message at 5 and 6.
     */
    public final static Property<ClientCacheEntry> key = new Property<>(__INSTANCE, 1, 2, String.class, "key");

    public final static Property<ClientCacheEntry> timestamp = new Property<>(__INSTANCE, 2, 3, long.class, "timestamp");

    public final static Property<ClientCacheEntry> body = new Property<>(__INSTANCE, 3, 4, String.class, "body");

    public final static Property<ClientCacheEntry> header = new Property<>(__INSTANCE, 4, 5, String.class, "header");

    public final static Property<ClientCacheEntry> message = new Property<>(__INSTANCE, 5, 6, String.class, "message");

    /**
     * Ordinals 0 to 5 match array positions; the id entry, with ordinal 0 and id 1, is built here,
     * and true marks it as the id property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ClientCacheEntry>[] __ALL_PROPERTIES = new Property[]{
            new Property<ClientCacheEntry>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
            key,
            timestamp,
            body,
            header,
            message
    };

    /**
     * Fixed entity id 2, kept apart from the property ids declared above.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public Class<ClientCacheEntry> getEntityClass() {
        return ClientCacheEntry.class;
    }

    @Override
    public String getEntityName() {
        return "ClientCacheEntry";
    }

    @Override
    public String getDbName() {
        return "ClientCacheEntry";
    }

    @Override
    public Property<ClientCacheEntry>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /** The id property, which __ALL_PROPERTIES lists first. */
    @Override
    public Property<ClientCacheEntry> getIdProperty() {
        return __ALL_PROPERTIES[0];
    }

    @Override
    public CursorFactory<ClientCacheEntry> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<ClientCacheEntry> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Reads the id straight from the entity; ClientCacheEntryCursor.getId uses this same instance.
     */
    public static final class EntryIdGetter implements IdGetter<ClientCacheEntry> {
        @Override
        public long getId(ClientCacheEntry entity) {
            return entity.getId();
        }
    }

}
