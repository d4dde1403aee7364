/*
 * Describes the RecentsData entity to ObjectBox: one Property per stored field, plus the id getter
 * and the cursor factory, all tied to one shared instance. RecentsDataCursor copies each
 * property's id into its own static int fields and tags every value it writes with one of them.
 * ObjectBox reaches the cursor through getCursorFactory and the ids through getIdGetter. Static
 * fields initialize top to bottom, so the instance has to exist before any Property that names it.
 */
package com.symerex.client.personalization.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "RecentsData".
 */
public final class RecentsData_ implements EntityInfo<RecentsData> {

public static final RecentsDataCursor.RecentsDataCursorFactory __CURSOR_FACTORY = new RecentsDataCursor.RecentsDataCursorFactory();

public static final RecentsDataIdGetter __ID_GETTER = new RecentsDataIdGetter();

/**
 * Declared above every Property on purpose: if it came after them, each Property would be built
 * while this field is still null.
 */
public final static RecentsData_ __INSTANCE = new RecentsData_();

public static final class RecentsDataIdGetter implements IdGetter<RecentsData> {
    @Override
    public long getId(RecentsData object) {
        // RecentsDataCursor.getId reads ids through this getter, and put stores the new id with
        // setId first, so a written entity reports its assigned id here.
        return object.getId();
    }
}

/**
 * Arguments are owner, position, id, Java type and stored name, and the id is always one above the
 * position. RecentsDataCursor.put sends this id with the value, but a null string is sent with id
 * 0 instead.
 */
public final static Property<RecentsData> refIdProperty = new Property<>(__INSTANCE, 1, 2, String.class, "ref_id");

public final static Property<RecentsData> refTypeProperty = new Property<>(__INSTANCE, 2, 3, String.class, "ref_type");

public final static Property<RecentsData> durationProperty = new Property<>(__INSTANCE, 3, 4, String.class, "duration");

public final static Property<RecentsData> streamPositionProperty = new Property<>(__INSTANCE, 4, 5, String.class, "current_stream_position");

/**
 * The three non-string properties are written last in put, in the call that completes the write,
 * and the two booleans go in as 1 or 0.
 */
public final static Property<RecentsData> createdTimeProperty = new Property<>(__INSTANCE, 5, 6, long.class, "created_time");

public final static Property<RecentsData> serverConfirmedProperty = new Property<>(__INSTANCE, 6, 7, boolean.class, "server_confirmed");

public final static Property<RecentsData> completedProperty = new Property<>(__INSTANCE, 7, 8, boolean.class, "completed");

public final static Property<RecentsData> categoryProperty = new Property<>(__INSTANCE, 8, 9, String.class, "category");

public final static Property<RecentsData> emFormatProperty = new Property<>(__INSTANCE, 9, 10, String.class, "em_format");

public final static Property<RecentsData> percentCompletedProperty = new Property<>(__INSTANCE, 10, 11, String.class, "percent_completed");

public final static Property<RecentsData> profileIdProperty = new Property<>(__INSTANCE, 11, 12, String.class, "profile_id");

public final static Property<RecentsData> lineupProperty = new Property<>(__INSTANCE, 12, 13, String.class, "lineup");

public final static Property<RecentsData> ottProviderProperty = new Property<>(__INSTANCE, 13, 14, String.class, "ott_provider");

public final static Property<RecentsData> seriesIdProperty = new Property<>(__INSTANCE, 14, 15, String.class, "series_id");

public final static Property<RecentsData> sharedRefIdProperty = new Property<>(__INSTANCE, 15, 16, String.class, "shared_ref_id");

// The id property comes first and is only reachable through this array.
@SuppressWarnings("unchecked")
public final static Property<RecentsData>[] __ALL_PROPERTIES = new Property[] {
    new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
    refIdProperty,
    refTypeProperty,
    durationProperty,
    streamPositionProperty,
    createdTimeProperty,
    serverConfirmedProperty,
    completedProperty,
    categoryProperty,
    emFormatProperty,
    percentCompletedProperty,
    profileIdProperty,
    lineupProperty,
    ottProviderProperty,
    seriesIdProperty,
    sharedRefIdProperty
};

@Override
public Property<RecentsData>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/** The id property, the first of __ALL_PROPERTIES. */
@Override
public Property<RecentsData> getIdProperty() {
    // Index 0 of the array holds the id property, so reordering __ALL_PROPERTIES changes what this
    // returns.
    return __ALL_PROPERTIES[0];
}

@Override
public String getEntityName() {
    return "RecentsData";
}

@Override
public String getDbName() {
    return "RecentsData";
}
@Override
public Class<RecentsData> getEntityClass() {
    return RecentsData.class;
}
@Override
public int getEntityId() {
    return 2;
}
@Override
public CursorFactory<RecentsData> getCursorFactory() {
    return __CURSOR_FACTORY;
}
@Override
public IdGetter<RecentsData> getIdGetter() {
    return __ID_GETTER;
}

}
