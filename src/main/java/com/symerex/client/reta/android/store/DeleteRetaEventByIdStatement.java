/*
 * Shared delete statement that removes the row whose retaEventId equals its single bound
 * parameter. RETA_EVENT names the same table as reta_event because SQLite table names ignore case.
 */
package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteRetaEventByIdStatement extends SharedSQLiteStatement {
    public DeleteRetaEventByIdStatement(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM RETA_EVENT WHERE retaEventId = ?";
    }
}
