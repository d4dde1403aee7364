/*
 * Shared delete statement that removes every row whose timestamp is strictly below the first bound
 * value and whose status equals the second. The DAO binds both parameters on each call.
 */
package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import androidx.room.SharedSQLiteStatement;

public final class DeleteRetaEventsByTimestampAndStatusStatement extends SharedSQLiteStatement {
    public DeleteRetaEventsByTimestampAndStatusStatement(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "Delete FROM RETA_EVENT where timestamp < ? and status = ?";
    }
}
