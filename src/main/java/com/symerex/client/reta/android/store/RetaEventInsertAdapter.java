/*
 * Holds the shared insert statement that the DAO binds one event into and executes.
 */
package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import androidx.room.EntityInsertionAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a RetaDatabaseEvent into an insert or replace statement for reta_event.
 */
public final class RetaEventInsertAdapter extends EntityInsertionAdapter {
    public RetaEventInsertAdapter(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh AUTOINCREMENT id. Any other
        // id, such as 7, is kept, and OR REPLACE overwrites an existing row 7.
        return "INSERT OR REPLACE INTO `reta_event` (`retaEventId`,`retaEvent`,`status`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object value) {
        RetaDatabaseEvent entity = (RetaDatabaseEvent) value;
        // Parameters are bound in the same order as the column list: id, event text, status,
        // timestamp.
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
    }
}
