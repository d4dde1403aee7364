package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import app.wiring.n_2;

/**
 * Deletes the single row with the bound id.
 */
public final class DeleteRetaEventByIdStatement extends n_2 {
    public DeleteRetaEventByIdStatement(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String b() {
        return "DELETE FROM RETA_EVENT WHERE retaEventId = ?";
    }
}
