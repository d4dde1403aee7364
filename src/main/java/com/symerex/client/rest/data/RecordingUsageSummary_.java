/*
 * Describes the RecordingUsageSummary entity to ObjectBox: its names, entity id 3, Java class,
 * four long properties with the object id first, the id getter and the cursor factory. Each
 * Property constant carries both an ordinal and a property id, and the cursor caches the ids when
 * it loads. The getters return the same static objects on every call, so one array and one factory
 * serve all callers.
 */
package com.symerex.client.rest.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class RecordingUsageSummary_ implements EntityInfo<RecordingUsageSummary> {

    public static final String __DB_NAME = "RecordingUsageSummary";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "RecordingUsageSummary";

    public static final Class<RecordingUsageSummary> __ENTITY_CLASS = RecordingUsageSummary.class;

    public static final CursorFactory<RecordingUsageSummary> __CURSOR_FACTORY = new RecordingUsageSummaryCursor.Factory();
    static final RecordingUsageSummaryIdGetter __ID_GETTER = new RecordingUsageSummaryIdGetter();

    /**
     * Declared before the Property fields because static fields initialize in textual order; each
     * Property takes __INSTANCE, which would still be null if it were declared later.
     */
    public static final RecordingUsageSummary_ __INSTANCE = new RecordingUsageSummary_();

    /**
     * Arguments are ordinal 0, property id 1, Java type, name, an id flag set to true, and
     * database name; the flag marks _objectId as the primary key.
     */
    public static final Property<RecordingUsageSummary> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");

    /**
     * Ordinals 1 to 3 match the positions in __ALL_PROPERTIES, and the property ids 2 to 4 are
     * what the cursor sends with each value.
     */
    public static final Property<RecordingUsageSummary> time_used = new Property<>(__INSTANCE, 1, 2, long.class, "time_used");

    public static final Property<RecordingUsageSummary> time_available = new Property<>(__INSTANCE, 2, 3, long.class, "time_available");

    public static final Property<RecordingUsageSummary> time_alloted = new Property<>(__INSTANCE, 3, 4, long.class, "time_alloted");

    /**
     * getAllProperties returns this one array, so every caller shares the same instance.
     */
    @SuppressWarnings("unchecked")
    public static final Property<RecordingUsageSummary>[] __ALL_PROPERTIES = new Property[] {
        _objectId,
        time_used,
        time_available,
        time_alloted
    };

    public static final Property<RecordingUsageSummary> __ID_PROPERTY = _objectId;

    public String getEntityName() {
        return "RecordingUsageSummary";
    }

    @Override
    public String getDbName() {
        return "RecordingUsageSummary";
    }

    @Override
    public Class<RecordingUsageSummary> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Returns 3, the same value as __ENTITY_ID.
     */
    @Override
    public int getEntityId() {
        return 3;
    }

    @Override
    public Property<RecordingUsageSummary>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<RecordingUsageSummary> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<RecordingUsageSummary> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RecordingUsageSummary> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the key straight from _objectId, the field the cursor's put writes the assigned id
     * into.
     */
    public static final class RecordingUsageSummaryIdGetter implements IdGetter<RecordingUsageSummary> {
        @Override
        public long getId(RecordingUsageSummary entity) {
            return entity._objectId;
        }
    }
}
