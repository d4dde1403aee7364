/*
 * Holds the shared update statement that rewrites every column of the reta_event row matching an
 * event's id.
 */
package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import androidx.room.EntityDeletionOrUpdateAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a RetaDatabaseEvent into an update keyed by its own id.
 */
public final class RetaEventUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public RetaEventUpdateAdapter(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a constraint failure undo this statement and throw. A row with no
        // matching id is simply not touched.
        return "UPDATE OR ABORT `reta_event` SET `retaEventId` = ?,`retaEvent` = ?,`status` = ?,`timestamp` = ? WHERE `retaEventId` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value) {
        RetaDatabaseEvent entity = (RetaDatabaseEvent) value;
        statement.bindLong(1, entity.retaEventId);
        if (entity.retaEvent == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.retaEvent);
        }
        if (entity.status == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, entity.status);
        }
        statement.bindLong(4, entity.timestamp);
        // The id is bound twice: once as the new value and once in WHERE. The row therefore keeps
        // its id, and an id with no row updates nothing.
        statement.bindLong(5, entity.retaEventId);
    }
}
