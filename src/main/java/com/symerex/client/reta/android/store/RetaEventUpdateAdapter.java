package com.symerex.client.reta.android.store;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import app.wiring.c_2;

import k4.f_2;

/**
 * Binds a RetaDatabaseEvent into an update keyed by its own id.
 */
public final class RetaEventUpdateAdapter extends c_2 {
    public RetaEventUpdateAdapter(RetaRoomDatabase database) {
        super(database);
    }

    @Override
    public String b() {
        return "UPDATE OR ABORT `reta_event` SET `retaEventId` = ?,`retaEvent` = ?,`status` = ?,`timestamp` = ? WHERE `retaEventId` = ?";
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
        // The fifth parameter is the WHERE key, so the id is bound twice, once to set and once to
        // match.
        statement.M(5, entity.retaEventId);
    }
}
