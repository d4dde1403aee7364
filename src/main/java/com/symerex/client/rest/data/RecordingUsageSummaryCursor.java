/*
 * Writes RecordingUsageSummary entities into an ObjectBox store. Its three long fields fit one
 * collect004000 call, so put needs a single native call flagged 3, both first and last. That call
 * stores the values under the ids cached from RecordingUsageSummary_ and returns the object id,
 * which is written back into _objectId.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class RecordingUsageSummaryCursor extends Cursor<RecordingUsageSummary> {
    private final static RecordingUsageSummary_.RecordingUsageSummaryIdGetter ID_GETTER = RecordingUsageSummary_.__ID_GETTER;




    /**
     * These are property ids, not ordinals: 2, 3 and 4 as declared in RecordingUsageSummary_.
     */
    private final static int __ID_time_used = RecordingUsageSummary_.time_used.id;
    private final static int __ID_time_available = RecordingUsageSummary_.time_available.id;
    private final static int __ID_time_alloted = RecordingUsageSummary_.time_alloted.id;

  

    /**
     * Passes RecordingUsageSummary_.__INSTANCE so the base cursor has the entity's metadata.
     */
    public RecordingUsageSummaryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecordingUsageSummary_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(RecordingUsageSummary entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given RecordingUsageSummary in this box.
     *
     * @return The ID (primary key) of the written RecordingUsageSummary
     */
    @Override
  public long put(RecordingUsageSummary entity) {
          // flag 3: first and last call of a put
          long __assignedId = collect004000(cursor, entity._objectId, 3,
              __ID_time_used, entity.time_used, __ID_time_available, entity.time_available, __ID_time_alloted, entity.time_alloted,
              0, 0);

          // Storing the returned id makes a later put of this object update its row rather than
          // insert a new one.
          entity._objectId = __assignedId;
          return __assignedId;
      }





    /**
     * Reached through RecordingUsageSummary_.__CURSOR_FACTORY so ObjectBox can create this cursor
     * per transaction.
     */
    public static final
    class Factory implements CursorFactory<RecordingUsageSummary> {
        @Override
        public Cursor<RecordingUsageSummary> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecordingUsageSummaryCursor(tx, cursor, boxStore);
        }
    }
}
