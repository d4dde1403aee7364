/*
 * Describes the SearchRecentsData entity to ObjectBox with three properties plus the id, and
 * supplies the id getter and cursor factory that SearchRecentsDataCursor relies on. The cursor
 * reads the property ids from here and writes all three values in one call.
 */
package com.symerex.client.personalization.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "SearchRecentsData".
 */
public final class SearchRecentsData_ implements EntityInfo<SearchRecentsData> {

public static final SearchRecentsDataCursor.SearchRecentsDataCursorFactory __CURSOR_FACTORY = new SearchRecentsDataCursor.SearchRecentsDataCursorFactory();

public static final SearchRecentsDataIdGetter __ID_GETTER = new SearchRecentsDataIdGetter();

/**
 * Must come before the Property fields below, because they capture it while static initialization
 * runs in textual order.
 */
public final static SearchRecentsData_ __INSTANCE = new SearchRecentsData_();

public static final class SearchRecentsDataIdGetter implements IdGetter<SearchRecentsData> {
    @Override
    public long getId(SearchRecentsData object) {
        // Returns the entity's current id, which put replaces through setId after each write.
        return object.getId();
    }
}

public final static Property<SearchRecentsData> keywordProperty = new Property<>(__INSTANCE, 1, 2, String.class, "keyword");

/**
 * This is the only long property, and put always writes it, while the two strings are skipped with
 * id 0 when they are null.
 */
public final static Property<SearchRecentsData> modifiedTimeProperty = new Property<>(__INSTANCE, 2, 3, long.class, "modified_time");

public final static Property<SearchRecentsData> profileIdProperty = new Property<>(__INSTANCE, 3, 4, String.class, "profile_id");

// The id property comes first and is only reachable through this array.
@SuppressWarnings("unchecked")
public final static Property<SearchRecentsData>[] __ALL_PROPERTIES = new Property[] {
    new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id"),
    keywordProperty,
    modifiedTimeProperty,
    profileIdProperty
};

@Override
public Property<SearchRecentsData>[] getAllProperties() {
    return __ALL_PROPERTIES;
}

/** The id property, the first of __ALL_PROPERTIES. */
@Override
public Property<SearchRecentsData> getIdProperty() {
    return __ALL_PROPERTIES[0];
}

@Override
public String getEntityName() {
    return "SearchRecentsData";
}

@Override
public String getDbName() {
    return "SearchRecentsData";
}
@Override
public Class<SearchRecentsData> getEntityClass() {
    return SearchRecentsData.class;
}
@Override
public int getEntityId() {
    // Fixed entity id; RecentsData_ returns 2 here, so each entity class keeps its own value.
    return 3;
}
@Override
public CursorFactory<SearchRecentsData> getCursorFactory() {
    return __CURSOR_FACTORY;
}
@Override
public IdGetter<SearchRecentsData> getIdGetter() {
    return __ID_GETTER;
}

}
