/*
 * Describes the ScheduledEpisode entity to ObjectBox: its names, entity id, Java class, the
 * factory for the cursor that reads and writes rows, and one Property for each persisted field.
 * Every EntityInfo getter returns one of these static constants, so queries built from the
 * Property fields and cursors made through __CURSOR_FACTORY share the same metadata. __INSTANCE is
 * declared before the Property fields, which take it as their owner. Java runs static initialisers
 * in textual order, so moving it below them would give each Property a null owner.
 */
package com.symerex.client.rest.data;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "ScheduledEpisode". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ScheduledEpisode_ implements EntityInfo<ScheduledEpisode> {

    public static final String __ENTITY_NAME = "ScheduledEpisode";

    public static final String __DB_NAME = "ScheduledEpisode";

    public static final int __ENTITY_ID = 5;

    public static final Class<ScheduledEpisode> __ENTITY_CLASS = ScheduledEpisode.class;

    public static final CursorFactory<ScheduledEpisode> __CURSOR_FACTORY = new ScheduledEpisodeCursor.Factory();

    static final ScheduledEpisodeIdGetter __ID_GETTER = new ScheduledEpisodeIdGetter();

    public final static ScheduledEpisode_ __INSTANCE = new ScheduledEpisode_();

    /**
     * The Property arguments are owner, ordinal, property id, Java type and name. The extra true
     * marks _objectId as the id property, whose long value is the object key.
     */
    public final static Property<ScheduledEpisode> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");

    public final static Property<ScheduledEpisode> _last_update_time = new Property<>(__INSTANCE, 1, 2, long.class, "_last_update_time");

    public final static Property<ScheduledEpisode> program_id = new Property<>(__INSTANCE, 2, 3, String.class, "program_id");

    public final static Property<ScheduledEpisode> shared_ref_id = new Property<>(__INSTANCE, 3, 4, String.class, "shared_ref_id");

    public final static Property<ScheduledEpisode> series_id = new Property<>(__INSTANCE, 4, 5, String.class, "series_id");

    public final static Property<ScheduledEpisode> channel_id = new Property<>(__INSTANCE, 5, 6, String.class, "channel_id");

    public final static Property<ScheduledEpisode> program_start_time = new Property<>(__INSTANCE, 6, 7, long.class, "program_start_time");

    public final static Property<ScheduledEpisode> program_end_time = new Property<>(__INSTANCE, 7, 8, long.class, "program_end_time");

    /**
     * The entries follow the ordinals 0 to 7 given in each Property. getAllProperties returns this
     * same array rather than a copy, so any change to it is seen by every caller.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ScheduledEpisode>[] __ALL_PROPERTIES = new Property[]{
            _objectId,
            _last_update_time,
            program_id,
            shared_ref_id,
            series_id,
            channel_id,
            program_start_time,
            program_end_time
    };

    /**
     * getIdProperty returns this alias, so the property used for queries and the field read by
     * ScheduledEpisodeIdGetter are both _objectId.
     */
    public final static Property<ScheduledEpisode> __ID_PROPERTY = _objectId;

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<ScheduledEpisode> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<ScheduledEpisode>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<ScheduledEpisode> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ScheduledEpisode> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ScheduledEpisode> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public static final class ScheduledEpisodeIdGetter implements IdGetter<ScheduledEpisode> {
        @Override
        public long getId(ScheduledEpisode object) {
            // Reads the key straight from the entity field, so a null object throws
            // NullPointerException. A value of 0 means the store has not yet assigned a key.
            return object._objectId;
        }
    }
}
