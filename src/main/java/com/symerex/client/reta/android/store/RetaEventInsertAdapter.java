package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import app.wiring.c_2;

import k4.f_2;

/**
 * Binds a RetaDatabaseEvent into an insert or replace statement for reta_event.
 */
public final class RetaEventInsertAdapter extends c_2 {
    public RetaEventInsertAdapter(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String b() {
        // nullif turns an id of 0 into NULL, so new rows get an autoincremented key while a
        // nonzero id replaces the existing row.
        return "INSERT OR REPLACE INTO `reta_event` (`retaEventId`,`retaEvent`,`status`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public void d(f_2 statement, Object value) {
        RetaDatabaseEvent entity = (RetaDatabaseEvent) value;
        statement.M(1, entity.retaEventId);
        if (entity.retaEvent == null) {
            statement.j0(2);
        } else {
            statement.m(2, entity.retaEvent);
        }
        if (entity.status == null) {
            statement.j0(3);
        } else {
            statement.m(3, entity.status);
        }
        statement.M(4, entity.timestamp);
    }
}
