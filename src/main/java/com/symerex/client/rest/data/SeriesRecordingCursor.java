/*
 * Writes SeriesRecording objects through the native cursor handle held by the base Cursor. put
 * splits the fields across two collect calls. The first sends four strings, and the second sends
 * the remaining two strings, the creation time, the two booleans and the object key. The key
 * returned by the second call is stored back on the entity. Field ids come from SeriesRecording_,
 * so writes use the same property ids as the Property objects used in queries. The nested Factory
 * lets SeriesRecording_ create cursors without calling this constructor itself.
 */
package com.symerex.client.rest.data;

import io.objectbox.internal.CursorFactory;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

/**
 * Cursor for DB entity "SeriesRecording"
 */
public final class SeriesRecordingCursor extends Cursor<SeriesRecording> {

    public SeriesRecordingCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Passing SeriesRecording_.__INSTANCE gives the base cursor the entity's property
        // metadata.
        super(tx, cursor, SeriesRecording_.__INSTANCE, boxStore);
    }


    private static final SeriesRecording_.SeriesRecordingIdGetter ID_GETTER = SeriesRecording_.__ID_GETTER;


    /**
     * Each constant copies the property id, not the ordinal, from SeriesRecording_. For example,
     * series_id yields 4 even though it is the second property.
     */
    private final static int __ID_series_id = SeriesRecording_.series_id.id;

    private final static int __ID_channel_id = SeriesRecording_.channel_id.id;

    private final static int __ID_profile_id = SeriesRecording_.profile_id.id;

    private final static int __ID_id = SeriesRecording_.id.id;

    private final static int __ID_name = SeriesRecording_.name.id;

    private final static int __ID_creation_time = SeriesRecording_.creation_time.id;

    private final static int __ID_allow_repeat_recording = SeriesRecording_.allow_repeat_recording.id;

    private final static int __ID_post_roll_duration = SeriesRecording_.post_roll_duration.id;

    private final static int __ID_is_series_across_all_channels = SeriesRecording_.is_series_across_all_channels.id;


    @Override
    public long getId(SeriesRecording entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return the entity ID assigned by the store
     */
    @Override
    public long put(SeriesRecording entity) {

        String series_id = entity.series_id;
        // A null string is sent with field id 0 instead of its real id, so that slot carries no
        // value. Every nullable String below follows the same pattern.
        int __id_series_id = series_id != null ? __ID_series_id : 0;
        String channel_id = entity.channel_id;
        int __id_channel_id = channel_id != null ? __ID_channel_id : 0;
        String profile_id = entity.profile_id;
        int __id_profile_id = profile_id != null ? __ID_profile_id : 0;
        String id = entity.id;
        int __id_id = id != null ? __ID_id : 0;

        // Flag 1 with key 0 opens a multi-part put. This call must come before the completing call
        // below, which carries the real key.
        collect400000(cursor, 0, 1,
                __id_series_id, series_id,
                __id_channel_id, channel_id,
                __id_profile_id, profile_id,
                __id_id, id
        );

        String name = entity.name;
        int __id_name = name != null ? __ID_name : 0;
        String post_roll_duration = entity.post_roll_duration;
        int __id_post_roll_duration = post_roll_duration != null ? __ID_post_roll_duration : 0;

        // The booleans travel as longs (1 or 0) alongside creation_time. The two 0/null pairs fill
        // the unused third string slot and the byte-array slot. The trailing zeros fill the unused
        // int, float and double slots.
        long __assignedId = collect313311(cursor, entity._objectId, 2,
                __id_name, name,
                __id_post_roll_duration, post_roll_duration,
                0, null, 0, null,
                __ID_creation_time, entity.creation_time,
                __ID_allow_repeat_recording, entity.allow_repeat_recording ? 1 : 0,
                __ID_is_series_across_all_channels, entity.is_series_across_all_channels ? 1 : 0,
                0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0
        );
        // Writing the key back gives a new object (key 0) its assigned id, so a later put of the
        // same object updates it instead of inserting a copy.
        entity._objectId = __assignedId;

        return __assignedId;
    }

    public static final class Factory implements CursorFactory<SeriesRecording> {
        @Override
        public Cursor<SeriesRecording> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SeriesRecordingCursor(tx, cursor, boxStore);
        }
    }
}
