/*
 * Describes the Recording entity to ObjectBox: entity id 1, its class, 36 Property constants, the
 * id getter and the cursor factory that RecordingCursor relies on. Each Property records an
 * ordinal, its position in __ALL_PROPERTIES from 0 to 35, and a separate property id, which
 * RecordingCursor caches and sends with every value. The ids follow no order: id is 1 while
 * thumbnail_formats is 47. Four list fields are stored as strings through StringListConverter, and
 * the key lives in the long _objectId.
 */
package com.symerex.client.rest.data;

import com.symerex.client.rest.objectbox.StringListConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Recording_ implements EntityInfo<Recording> {

                    public static final String __DB_NAME = "Recording";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "Recording";

    public static final Class<Recording> __ENTITY_CLASS = Recording.class;

    public static final CursorFactory<Recording> __CURSOR_FACTORY = new RecordingCursor.Factory();
    static final RecordingIdGetter __ID_GETTER = new RecordingIdGetter();

    /**
     * Must come before the Property fields: static fields initialize in textual order, and each
     * Property takes __INSTANCE, which would still be null if declared after them.
     */
    public static final Recording_ __INSTANCE = new Recording_();



    /**
     * Ordinal 0, property id 43 and the true flag make _objectId the primary key; __ID_PROPERTY
     * and RecordingIdGetter both refer to it.
     */
    public static final Property<Recording> _objectId = new Property<>(__INSTANCE, 0, 43, long.class, "_objectId", true, "_objectId");

    /**
     * Short form: ordinal, property id, stored type, name. _category is a plain String, while
     * category below is list-backed; the cursor writes each as its own string.
     */
    public static final Property<Recording> _category = new Property<Recording>(__INSTANCE, 1, 44, String.class, "_category");

    public static final Property<Recording> _last_update_time = new Property<Recording>(__INSTANCE, 2, 45, long.class, "_last_update_time");





    /**
     * The long form adds the id flag (false), database name, converter class and entity-side type:
     * stored as String, held on the entity as a List, converted by StringListConverter. sku_id,
     * genre_list and thumbnail_formats use the same form.
     */
    public static final Property<Recording> category = new Property<Recording>(__INSTANCE, 3, 33, String.class, "category", false, "category", StringListConverter.class, java.util.List.class);

    public static final Property<Recording> channel_id = new Property<Recording>(__INSTANCE, 4, 8, String.class, "channel_id");

    public static final Property<Recording> child_protection_rating = new Property<Recording>(__INSTANCE, 5, 20, String.class, "child_protection_rating");

    public static final Property<Recording> client_device_id = new Property<Recording>(__INSTANCE, 6, 39, String.class, "client_device_id");

    /**
     * Properties typed long, such as end_time and expiry_time, go through the cursor's long slots,
     * not its string slots.
     */
    public static final Property<Recording> end_time = new Property<Recording>(__INSTANCE, 7, 6, long.class, "end_time");

    public static final Property<Recording> expiry_time = new Property<Recording>(__INSTANCE, 8, 38, long.class, "expiry_time");

    /**
     * This String field named id is an ordinary property with property id 1, separate from the
     * primary key _objectId.
     */
    public static final Property<Recording> id = new Property<Recording>(__INSTANCE, 9, 1, String.class, "id");

    public static final Property<Recording> name = new Property<Recording>(__INSTANCE, 10, 2, String.class, "name");

    public static final Property<Recording> post_roll_duration = new Property<Recording>(__INSTANCE, 11, 22, String.class, "post_roll_duration");

    public static final Property<Recording> profile_id = new Property<Recording>(__INSTANCE, 12, 18, String.class, "profile_id");

    public static final Property<Recording> program_id = new Property<Recording>(__INSTANCE, 13, 5, String.class, "program_id");

    /**
     * recording_end_time, recording_start_time and start_time are the three longs sent in the
     * cursor's final collect004000 call.
     */
    public static final Property<Recording> recording_end_time = new Property<Recording>(__INSTANCE, 14, 7, long.class, "recording_end_time");

    public static final Property<Recording> recording_start_time = new Property<Recording>(__INSTANCE, 15, 3, long.class, "recording_start_time");

    public static final Property<Recording> recording_status = new Property<Recording>(__INSTANCE, 16, 9, String.class, "recording_status");

    public static final Property<Recording> recording_stb_error_code = new Property<Recording>(__INSTANCE, 17, 41, String.class, "recording_stb_error_code");

    public static final Property<Recording> recording_stb_status = new Property<Recording>(__INSTANCE, 18, 40, String.class, "recording_stb_status");

    public static final Property<Recording> series_id = new Property<Recording>(__INSTANCE, 19, 16, String.class, "series_id");

    public static final Property<Recording> series_name = new Property<Recording>(__INSTANCE, 20, 17, String.class, "series_name");

    public static final Property<Recording> shared_ref_id = new Property<Recording>(__INSTANCE, 21, 37, String.class, "shared_ref_id");

    public static final Property<Recording> start_time = new Property<Recording>(__INSTANCE, 22, 4, long.class, "start_time");

    public static final Property<Recording> sku_id = new Property<Recording>(__INSTANCE, 23, 14, String.class, "sku_id", false, "sku_id", StringListConverter.class, java.util.List.class);

    public static final Property<Recording> media_id = new Property<Recording>(__INSTANCE, 24, 10, String.class, "media_id");

    public static final Property<Recording> rec_uid = new Property<Recording>(__INSTANCE, 25, 34, String.class, "rec_uid");

    public static final Property<Recording> backend_channel_id = new Property<Recording>(__INSTANCE, 26, 19, String.class, "backend_channel_id");

    public static final Property<Recording> genre_list = new Property<Recording>(__INSTANCE, 27, 23, String.class, "genre_list", false, "genre_list", StringListConverter.class, java.util.List.class);

    public static final Property<Recording> actual_start_time = new Property<Recording>(__INSTANCE, 28, 26, String.class, "actual_start_time");

    public static final Property<Recording> media_class = new Property<Recording>(__INSTANCE, 29, 15, String.class, "media_class");

    public static final Property<Recording> guide_provider = new Property<Recording>(__INSTANCE, 30, 21, String.class, "guide_provider");

    public static final Property<Recording> description = new Property<Recording>(__INSTANCE, 31, 29, String.class, "description");

    public static final Property<Recording> media_aspect_ratio = new Property<Recording>(__INSTANCE, 32, 42, String.class, "media_aspect_ratio");

    public static final Property<Recording> netpvr_shard_id = new Property<Recording>(__INSTANCE, 33, 13, String.class, "netpvr_shard_id");

    public static final Property<Recording> thumbnail_id = new Property<Recording>(__INSTANCE, 34, 46, String.class, "thumbnail_id");

    /**
     * Property id 47 is the highest in this entity; thumbnail_formats is the only string the
     * cursor sends in its mixed collect313311 call.
     */
    public static final Property<Recording> thumbnail_formats = new Property<Recording>(__INSTANCE, 35, 47, String.class, "thumbnail_formats", false, "thumbnail_formats", StringListConverter.class, java.util.List.class);

    /**
     * Entries follow ordinals 0 to 35, so index n holds the property whose ordinal is n.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Recording>[] __ALL_PROPERTIES = new Property[] {
        _objectId,
        _category,
        _last_update_time,
        category,
        channel_id,
        child_protection_rating,
        client_device_id,
        end_time,
        expiry_time,
        id,
        name,
        post_roll_duration,
        profile_id,
        program_id,
        recording_end_time,
        recording_start_time,
        recording_status,
        recording_stb_error_code,
        recording_stb_status,
        series_id,
        series_name,
        shared_ref_id,
        start_time,
        sku_id,
        media_id,
        rec_uid,
        backend_channel_id,
        genre_list,
        actual_start_time,
        media_class,
        guide_provider,
        description,
        media_aspect_ratio,
        netpvr_shard_id,
        thumbnail_id,
        thumbnail_formats
    };

    /**
     * getIdProperty returns this, so the key column is _objectId rather than the String id.
     */
    public static final Property<Recording> __ID_PROPERTY = _objectId;

    /**
     * Returns the literal name, which equals __ENTITY_NAME and __DB_NAME.
     */
    public String getEntityName() {
        return "Recording";
    }

    @Override
    public String getDbName() {
        return "Recording";
    }

    @Override
    public Class<Recording> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        // Returns 1, the same value as __ENTITY_ID.
        return 1;
    }

    @Override
    public Property<Recording>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<Recording> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Recording> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Recording> getCursorFactory() {
        // Hands out the one RecordingCursor.Factory created at class initialization.
        return __CURSOR_FACTORY;
    }

   /**
    * Used by RecordingCursor.getId through __ID_GETTER; it reads _objectId, the field put writes
    * the assigned id into.
    */
   public static final class RecordingIdGetter implements IdGetter<Recording> {
    @Override
    public long getId(Recording entity) {
        return entity._objectId;
    }
}
}
