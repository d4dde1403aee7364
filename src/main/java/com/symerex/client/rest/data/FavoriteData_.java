/*
 * Describes the FavoriteData entity to ObjectBox: its name, entity id 6, four properties with the
 * id first, the cursor factory and the id getter. The static fields are set up once when the class
 * loads, and each interface method returns one of them. FavoriteDataCursor reads its property ids
 * and __ID_GETTER from here.
 */
package com.symerex.client.rest.data;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class FavoriteData_ implements EntityInfo<FavoriteData> {

    public static final String __DB_NAME = "FavoriteData";
    public static final int __ENTITY_ID = 6;
    /**
     * Must stay above the Property fields, which pass __INSTANCE to their constructors; placed
     * lower, they would receive null during static initialization.
     */
    public static final FavoriteData_ __INSTANCE = new FavoriteData_();
    public static final Class<FavoriteData> __ENTITY_CLASS = FavoriteData.class;
    public static final String __ENTITY_NAME = __DB_NAME;
    /**
     * Index 0 and property id 1, with the true flag marking it as the id property; the following
     * properties use ids 2, 3 and 4.
     */
    public static final Property<FavoriteData> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");
    public static final Property<FavoriteData> timestampMs = new Property<>(__INSTANCE, 1, 2, long.class, "timestampMs");
    public static final Property<FavoriteData> channelId = new Property<>(__INSTANCE, 2, 3, String.class, "channelId");
    public static final Property<FavoriteData> profileId = new Property<>(__INSTANCE, 3, 4, String.class, "profileId");
    public static final Property<FavoriteData>[] __ALL_PROPERTIES = new Property[]{
            _objectId,
            timestampMs,
            channelId,
            profileId
    };
    public static final Property<FavoriteData> __ID_PROPERTY = _objectId;
    public static final CursorFactory<FavoriteData> __CURSOR_FACTORY = new FavoriteDataCursor.Factory();
    static final FavoriteDataIdGetter __ID_GETTER = new FavoriteDataIdGetter();

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        // Returns the literal 6 rather than __ENTITY_ID, so the two must be kept equal if either
        // changes.
        return 6;
    }

    @Override
    public Class<FavoriteData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<FavoriteData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<FavoriteData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<FavoriteData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<FavoriteData> getIdGetter() {
        return __ID_GETTER;
    }


    /**
     * Reads _objectId directly, the same field that FavoriteDataCursor.put writes the returned id
     * into.
     */
    public static final class FavoriteDataIdGetter implements IdGetter<FavoriteData> {
        @Override
        public long getId(FavoriteData object) {
            return object._objectId;
        }
    }
}
