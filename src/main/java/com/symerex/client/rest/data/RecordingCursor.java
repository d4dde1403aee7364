/*
 * Writes Recording entities into an ObjectBox store. Recording_ supplies the property ids that the
 * static fields cache, and its factory builds this cursor for a transaction's native cursor
 * handle. put reads each field of the entity and replaces the id of any null field with 0. It then
 * streams the values to the native cursor through a chain of collect calls: the first is flagged
 * 1, the middle ones 0, and the last is flagged 2 and returns the stored object id. Four
 * StringListConverter instances turn the list fields into database strings during the write.
 */
package com.symerex.client.rest.data;

import com.symerex.client.rest.objectbox.StringListConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * One cursor is bound to one transaction and native cursor handle, both handed in by Factory and
 * passed to the base class; put uses the inherited cursor handle in every collect call.
 */
public final class RecordingCursor extends Cursor<Recording> {
    /**
     * Reads the object id out of _objectId; getId below delegates to it.
     */
    private final static Recording_.RecordingIdGetter ID_GETTER = Recording_.__ID_GETTER;



    /**
     * Each int is the property id, the third Property constructor argument in Recording_, not the
     * ordinal position of the property.
     */
    private final static int __ID__category  = Recording_._category.id;
    private final static int __ID__last_update_time  = Recording_._last_update_time.id;





    /**
     * Cached once at class load, these ids travel beside each value in put so the native side can
     * match a value to its property; reading them forces Recording_ to initialize first.
     */
    private final static int __ID_category = Recording_.category.id;
    private final static int __ID_channel_id = Recording_.channel_id.id;
    private final static int __ID_child_protection_rating = Recording_.child_protection_rating.id;
    private final static int __ID_client_device_id = Recording_.client_device_id.id;
    private final static int __ID_end_time = Recording_.end_time.id;
    private final static int __ID_expiry_time = Recording_.expiry_time.id;
    private final static int __ID_id = Recording_.id.id;
    private final static int __ID_name = Recording_.name.id;
    private final static int __ID_post_roll_duration = Recording_.post_roll_duration.id;
    private final static int __ID_profile_id = Recording_.profile_id.id;
    private final static int __ID_program_id = Recording_.program_id.id;
    private final static int __ID_recording_end_time = Recording_.recording_end_time.id;
    private final static int __ID_recording_start_time = Recording_.recording_start_time.id;
    private final static int __ID_recording_status = Recording_.recording_status.id;
    private final static int __ID_recording_stb_error_code = Recording_.recording_stb_error_code.id;
    private final static int __ID_recording_stb_status = Recording_.recording_stb_status.id;
    private final static int __ID_series_id = Recording_.series_id.id;
    private final static int __ID_series_name = Recording_.series_name.id;
    private final static int __ID_shared_ref_id = Recording_.shared_ref_id.id;
    private final static int __ID_start_time = Recording_.start_time.id;
    private final static int __ID_sku_id = Recording_.sku_id.id;
    private final static int __ID_media_id = Recording_.media_id.id;
    private final static int __ID_rec_uid = Recording_.rec_uid.id;
    private final static int __ID_backend_channel_id = Recording_.backend_channel_id.id;
    private final static int __ID_genre_list = Recording_.genre_list.id;
    private final static int __ID_actual_start_time = Recording_.actual_start_time.id;
    private final static int __ID_media_class = Recording_.media_class.id;
    private final static int __ID_guide_provider = Recording_.guide_provider.id;
    private final static int __ID_description = Recording_.description.id;
    private final static int __ID_media_aspect_ratio = Recording_.media_aspect_ratio.id;
    private final static int __ID_netpvr_shard_id = Recording_.netpvr_shard_id.id;
    private final static int __ID_thumbnail_id = Recording_.thumbnail_id.id;
    private final static int __ID_thumbnail_formats = Recording_.thumbnail_formats.id;

  /**
   * Each list field has its own converter instance, held per cursor; put calls
   * convertToDatabaseValue only when the list is non-null, so a null list never reaches a
   * converter.
   */
  private final StringListConverter categoryConverter = new StringListConverter();
  private final StringListConverter sku_idConverter = new StringListConverter();
  private final StringListConverter genre_listConverter = new StringListConverter();
  private final StringListConverter thumbnail_formatsConverter = new StringListConverter();

    /**
     * Passes Recording_.__INSTANCE so the base cursor has the entity's metadata.
     */
    public RecordingCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Recording_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Recording entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given Recording in this box.
     *
     * @return The ID (primary key) of the written Recording
     */
    @Override
  public long put(Recording entity) {
          // For each nullable field, a null value turns its property id into 0, which marks the
          // slot as unused so nothing is written for it; a null channel_id, for example, sends id
          // 0 with null, while a set one sends __ID_channel_id with the string.
          String _category = entity._category;
          int __id__category = _category != null ? __ID__category : 0;
          java.util.List<String> category = entity.category;
          // category is a List, so its converted string, not the list, fills the string slot; the
          // conversion is skipped when the id is already 0.
          int __id_category = category != null ? __ID_category : 0;
          String channel_id = entity.channel_id;
          int __id_channel_id = channel_id != null ? __ID_channel_id : 0;
          String child_protection_rating = entity.child_protection_rating;
          int __id_child_protection_rating = child_protection_rating != null ? __ID_child_protection_rating : 0;

          // flag 1: first call of a put
          collect400000(cursor, 0, 1,
          __id__category, _category, __id_category, __id_category != 0 ? categoryConverter.convertToDatabaseValue(category) : null, __id_channel_id, channel_id, __id_child_protection_rating, child_protection_rating);


          // Each collect400000 call takes exactly four string slots, so the string fields are read
          // in groups of four; this group goes out in the second call, flagged 0 as neither first
          // nor last.
          String client_device_id = entity.client_device_id;
          int __id_client_device_id = client_device_id != null ? __ID_client_device_id : 0;
          String id = entity.id;
          int __id_id = id != null ? __ID_id : 0;
          String name = entity.name;
          int __id_name = name != null ? __ID_name : 0;
          String post_roll_duration = entity.post_roll_duration;
          int __id_post_roll_duration = post_roll_duration != null ? __ID_post_roll_duration : 0;

          collect400000(cursor, 0, 0,
          __id_client_device_id, client_device_id, __id_id, id, __id_name, name, __id_post_roll_duration, post_roll_duration);


          // Same pattern for the third group of four strings.
          String profile_id = entity.profile_id;
          int __id_profile_id = profile_id != null ? __ID_profile_id : 0;
          String program_id = entity.program_id;
          int __id_program_id = program_id != null ? __ID_program_id : 0;
          String recording_status = entity.recording_status;
          int __id_recording_status = recording_status != null ? __ID_recording_status : 0;
          String recording_stb_error_code = entity.recording_stb_error_code;
          int __id_recording_stb_error_code = recording_stb_error_code != null ? __ID_recording_stb_error_code : 0;

          collect400000(cursor, 0, 0,
          __id_profile_id, profile_id, __id_program_id, program_id, __id_recording_status, recording_status, __id_recording_stb_error_code, recording_stb_error_code);


          String recording_stb_status = entity.recording_stb_status;
          int __id_recording_stb_status = recording_stb_status != null ? __ID_recording_stb_status : 0;
          String series_id = entity.series_id;
          int __id_series_id = series_id != null ? __ID_series_id : 0;
          String series_name = entity.series_name;
          int __id_series_name = series_name != null ? __ID_series_name : 0;
          String shared_ref_id = entity.shared_ref_id;
          int __id_shared_ref_id = shared_ref_id != null ? __ID_shared_ref_id : 0;

          collect400000(cursor, 0, 0,
          __id_recording_stb_status, recording_stb_status, __id_series_id, series_id, __id_series_name, series_name, __id_shared_ref_id, shared_ref_id);


    // sku_id is the second list field; like category it is sent as its converted string, or as id
    // 0 with null.
    java.util.List<String> sku_id = entity.sku_id;
    int __id_sku_id = sku_id != null ? __ID_sku_id : 0;
    String media_id = entity.media_id;
    int __id_media_id = media_id != null ? __ID_media_id : 0;
    String rec_uid = entity.rec_uid;
    int __id_rec_uid = rec_uid != null ? __ID_rec_uid : 0;
    String backend_channel_id = entity.backend_channel_id;
    int __id_backend_channel_id = backend_channel_id != null ? __ID_backend_channel_id : 0;

    collect400000(cursor, 0, 0,
    __id_sku_id, __id_sku_id != 0 ? sku_idConverter.convertToDatabaseValue(sku_id) : null, __id_media_id, media_id, __id_rec_uid, rec_uid, __id_backend_channel_id, backend_channel_id);


    // genre_list is the third list field and converts the same way.
    java.util.List<String> genre_list = entity.genre_list;
    int __id_genre_list = genre_list != null ? __ID_genre_list : 0;
    String actual_start_time = entity.actual_start_time;
    int __id_actual_start_time = actual_start_time != null ? __ID_actual_start_time : 0;
    String media_class = entity.media_class;
    int __id_media_class = media_class != null ? __ID_media_class : 0;
    String guide_provider = entity.guide_provider;
    int __id_guide_provider = guide_provider != null ? __ID_guide_provider : 0;

    collect400000(cursor, 0, 0,
    __id_genre_list, __id_genre_list != 0 ? genre_listConverter.convertToDatabaseValue(genre_list) : null, __id_actual_start_time, actual_start_time, __id_media_class, media_class, __id_guide_provider, guide_provider);


    // With this group, seven collect400000 calls have carried 28 of the 29 string-typed
    // properties; thumbnail_formats, the last one, goes in the mixed call below.
    String description = entity.description;
    int __id_description = description != null ? __ID_description : 0;
    String media_aspect_ratio = entity.media_aspect_ratio;
    int __id_media_aspect_ratio = media_aspect_ratio != null ? __ID_media_aspect_ratio : 0;
    String netpvr_shard_id = entity.netpvr_shard_id;
    int __id_netpvr_shard_id = netpvr_shard_id != null ? __ID_netpvr_shard_id : 0;
    String thumbnail_id = entity.thumbnail_id;
    int __id_thumbnail_id = thumbnail_id != null ? __ID_thumbnail_id : 0;

    collect400000(cursor, 0, 0,
    __id_description, description, __id_media_aspect_ratio, media_aspect_ratio, __id_netpvr_shard_id, netpvr_shard_id, __id_thumbnail_id, thumbnail_id);


    java.util.List<String> thumbnail_formats = entity.thumbnail_formats;
    int __id_thumbnail_formats = thumbnail_formats != null ? __ID_thumbnail_formats : 0;

    // collect313311 has slots for three strings, one byte array, three longs, three ints, one
    // float and one double. Only the first string slot and the three long slots are used here;
    // every other slot gets id 0. The longs carry fixed ids, so _last_update_time, end_time and
    // expiry_time are written on every put, zero included.
    collect313311(cursor, 0, 0,
          __id_thumbnail_formats, __id_thumbnail_formats != 0 ? thumbnail_formatsConverter.convertToDatabaseValue(thumbnail_formats): null, 0, null, 0, null, 0, null,



              __ID__last_update_time, entity._last_update_time, __ID_end_time, entity.end_time, __ID_expiry_time, entity.expiry_time,

              0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);



          // flag 2: last call of a put
          long __assignedId = collect004000(cursor, entity._objectId, 2,
              __ID_recording_end_time, entity.recording_end_time, __ID_recording_start_time, entity.recording_start_time, __ID_start_time, entity.start_time,
              0, 0);

          // The final call (flag 2) passed the current _objectId as the key and returned the id
          // the store used, with 0 asking for a new one. Writing it back makes a later put of the
          // same object update that row instead of inserting another.
          entity._objectId = __assignedId;
          return __assignedId;
      }

    /**
     * Exposed as Recording_.__CURSOR_FACTORY; createCursor gives ObjectBox a RecordingCursor for a
     * transaction and native cursor handle.
     */
    public static final
    class Factory implements CursorFactory<Recording> {
        @Override
        public Cursor<Recording> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecordingCursor(tx, cursor, boxStore);
        }
    }
}
