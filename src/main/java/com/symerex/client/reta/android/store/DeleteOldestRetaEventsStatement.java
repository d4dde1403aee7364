package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import androidx.room.SharedSQLiteStatement;

/**
 * The bound count limits how many rows go; ordering by ascending id picks the lowest ids.
 */
public final class DeleteOldestRetaEventsStatement extends SharedSQLiteStatement {
    public DeleteOldestRetaEventsStatement(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM RETA_EVENT WHERE retaEventId IN (SELECT retaEventId FROM RETA_EVENT ORDER BY retaEventId ASC LIMIT ?)";
    }
}
