/*
 * Writes ScheduledEpisode entities into an ObjectBox store using property ids cached from
 * ScheduledEpisode_. put sends the four string fields in a first call flagged 1, with a null
 * field's id set to 0 so that slot is skipped. It then sends the three long fields in a last call
 * flagged 2, which returns the object id. That id goes back into _objectId before put returns it.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ScheduledEpisodeCursor extends Cursor<ScheduledEpisode> {
    private final static ScheduledEpisode_.ScheduledEpisodeIdGetter ID_GETTER = ScheduledEpisode_.__ID_GETTER;



    /**
     * _last_update_time is one of the three longs sent with fixed ids in the final call, so it is
     * written on every put.
     */
    private final static int __ID__last_update_time  = ScheduledEpisode_._last_update_time.id;




   /**
    * These four string ids exactly fill one collect400000 call; the two times below fill long
    * slots.
    */
   private final static int __ID_program_id = ScheduledEpisode_.program_id.id;
   private final static int __ID_shared_ref_id = ScheduledEpisode_.shared_ref_id.id;
   private final static int __ID_series_id = ScheduledEpisode_.series_id.id;
   private final static int __ID_channel_id = ScheduledEpisode_.channel_id.id;
   private final static int __ID_program_start_time = ScheduledEpisode_.program_start_time.id;
   private final static int __ID_program_end_time = ScheduledEpisode_.program_end_time.id;


    /**
     * Passes ScheduledEpisode_.__INSTANCE so the base cursor has the entity's metadata.
     */
    public ScheduledEpisodeCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ScheduledEpisode_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ScheduledEpisode entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given ScheduledEpisode in this box.
     *
     * @return The ID (primary key) of the written ScheduledEpisode
     */
    @Override
  public long put(ScheduledEpisode entity) {
          // A null string replaces its id with 0; a null series_id, for example, sends id 0 with
          // null, and that property is left unwritten.
          String program_id = entity.program_id;
          int __id_program_id = program_id != null ? __ID_program_id : 0;
          String shared_ref_id = entity.shared_ref_id;
          int __id_shared_ref_id = shared_ref_id != null ? __ID_shared_ref_id : 0;
          String series_id = entity.series_id;
          int __id_series_id = series_id != null ? __ID_series_id : 0;
          String channel_id = entity.channel_id;
          int __id_channel_id = channel_id != null ? __ID_channel_id : 0;

          // flag 1: first call of a put
          collect400000(cursor, 0, 1,
          __id_program_id, program_id, __id_shared_ref_id, shared_ref_id, __id_series_id, series_id, __id_channel_id, channel_id);


           // flag 2: last call of a put
           long __assignedId = collect004000(cursor, entity._objectId, 2, __ID__last_update_time, entity._last_update_time, __ID_program_start_time, entity.program_start_time, __ID_program_end_time, entity.program_end_time,
                    0, 0);

          // The last call passed the old _objectId, where 0 asks for a new id; writing the
          // returned id back lets a later put of the same object update its row.
          entity._objectId = __assignedId;
          return __assignedId;
      }



    /**
     * Reached through ScheduledEpisode_'s cursor factory so ObjectBox can create this cursor per
     * transaction.
     */
    public static final
    class Factory implements CursorFactory<ScheduledEpisode> {
        @Override
        public Cursor<ScheduledEpisode> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ScheduledEpisodeCursor(tx, cursor, boxStore);
        }
    }
}
