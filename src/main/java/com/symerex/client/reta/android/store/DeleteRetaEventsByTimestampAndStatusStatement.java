package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import app.wiring.n_2;

/**
 * Removes rows of one status whose timestamp is strictly below the bound value.
 */
public final class DeleteRetaEventsByTimestampAndStatusStatement extends n_2 {
    public DeleteRetaEventsByTimestampAndStatusStatement(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String b() {
        return "Delete FROM RETA_EVENT where timestamp < ? and status = ?";
    }
}
