/*
 * Describes the SeriesRecording entity to ObjectBox: its names, entity id, Java class, cursor
 * factory and one Property for each persisted field. SeriesRecordingCursor reads the property ids
 * from these fields, and queries use the same Property objects, so a single definition keeps
 * reads, writes and queries in step. Each EntityInfo getter returns one of the static constants.
 * __INSTANCE must stay above the Property fields because static initialisers run in textual order,
 * and each Property needs it as its owner.
 */
package com.symerex.client.rest.data;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "SeriesRecording". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SeriesRecording_ implements EntityInfo<SeriesRecording> {

    public static final String __ENTITY_NAME = "SeriesRecording";

    public static final String __DB_NAME = "SeriesRecording";

    public static final int __ENTITY_ID = 2;

    public static final Class<SeriesRecording> __ENTITY_CLASS = SeriesRecording.class;

    public static final CursorFactory<SeriesRecording> __CURSOR_FACTORY = new SeriesRecordingCursor.Factory();

    static final SeriesRecordingIdGetter __ID_GETTER = new SeriesRecordingIdGetter();

    public final static SeriesRecording_ __INSTANCE = new SeriesRecording_();

    /**
     * The arguments are owner, ordinal, property id, type and name. The trailing true and name
     * mark _objectId as the id property that holds the object key.
     */
    public final static Property<SeriesRecording> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");

    /**
     * Property ids here do not follow the ordinals (series_id is ordinal 1 but id 4, channel_id is
     * ordinal 2 but id 6). The cursor writes values under these ids, so changing one moves data to
     * a different field.
     */
    public final static Property<SeriesRecording> series_id = new Property<>(__INSTANCE, 1, 4, String.class, "series_id");

    public final static Property<SeriesRecording> channel_id = new Property<>(__INSTANCE, 2, 6, String.class, "channel_id");

    public final static Property<SeriesRecording> profile_id = new Property<>(__INSTANCE, 3, 3, String.class, "profile_id");

    public final static Property<SeriesRecording> id = new Property<>(__INSTANCE, 4, 23, String.class, "id");

    public final static Property<SeriesRecording> name = new Property<>(__INSTANCE, 5, 24, String.class, "name");

    public final static Property<SeriesRecording> creation_time = new Property<>(__INSTANCE, 6, 35, long.class, "creation_time");

    /**
     * Stored from a boolean field. SeriesRecordingCursor.put writes it as the long 1 or 0.
     */
    public final static Property<SeriesRecording> allow_repeat_recording = new Property<>(__INSTANCE, 7, 16, boolean.class, "allow_repeat_recording");

    public final static Property<SeriesRecording> post_roll_duration = new Property<>(__INSTANCE, 8, 13, String.class, "post_roll_duration");

    public final static Property<SeriesRecording> is_series_across_all_channels = new Property<>(__INSTANCE, 9, 36, boolean.class, "is_series_across_all_channels");

    /**
     * The entries follow ordinals 0 to 9. getAllProperties returns this shared array itself, not a
     * copy.
     */
    @SuppressWarnings("unchecked")
    public final static Property<SeriesRecording>[] __ALL_PROPERTIES = new Property[]{
            _objectId,
            series_id,
            channel_id,
            profile_id,
            id,
            name,
            creation_time,
            allow_repeat_recording,
            post_roll_duration,
            is_series_across_all_channels
    };

    /**
     * getIdProperty returns this alias, so it names the same field that SeriesRecordingIdGetter
     * reads.
     */
    public final static Property<SeriesRecording> __ID_PROPERTY = _objectId;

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
    public Class<SeriesRecording> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<SeriesRecording>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<SeriesRecording> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SeriesRecording> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SeriesRecording> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public static final class SeriesRecordingIdGetter implements IdGetter<SeriesRecording> {
        @Override
        public long getId(SeriesRecording object) {
            // Reads the key straight from the entity field, so a null argument throws
            // NullPointerException. SeriesRecordingCursor.getId delegates here through
            // __ID_GETTER.
            return object._objectId;
        }
    }
}
