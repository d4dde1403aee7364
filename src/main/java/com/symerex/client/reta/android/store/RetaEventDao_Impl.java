/*
 * Implements the event store's reads and writes on the reta_event table of one Room database. The
 * constructor creates one reusable statement holder per write shape: insert, update, delete by id,
 * delete oldest, and delete by age and status. Apart from clearAll and updateStatusOlderThan,
 * which call the writable database directly, each write method acquires its statement, binds
 * arguments, runs it inside a database transaction and releases it in a finally block. Read
 * methods take a pooled RoomSQLiteQuery, turn cursor rows into RetaDatabaseEvent objects and close
 * the cursor and release the query in finally.
 */
package com.symerex.client.reta.android.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;

import com.symerex.client.reta.android.database.RetaRoomDatabase;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

public final class RetaEventDao_Impl implements RetaEventDao {
    /**
     * This is the database that every statement and query here runs against. Its beginTransaction
     * and endTransaction calls wrap each statement-based write.
     */
    public final RoomDatabase __db;

    /**
     * Holds a shared compiled statement that is reused across calls through acquire and release.
     */
    public final RetaEventInsertAdapter __insertAdapterOfRetaDatabaseEvent;

    public final RetaEventUpdateAdapter __updateAdapterOfRetaDatabaseEvent;

    public final DeleteRetaEventByIdStatement
            __deletionStatementOfDeleteRetaEventByIdStatement;

    public final DeleteOldestRetaEventsStatement
            __deletionStatementOfDeleteOldestRetaEventsStatement;

    public final DeleteRetaEventsByTimestampAndStatusStatement
            __deletionStatementOfDeleteRetaEventsByTimestampAndStatusStatement;

    /**
     * Each statement holder is created once against the same database, so all calls on this DAO
     * share them.
     */
    public RetaEventDao_Impl(RetaRoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfRetaDatabaseEvent = new RetaEventInsertAdapter(__db);
        this.__updateAdapterOfRetaDatabaseEvent = new RetaEventUpdateAdapter(__db);
        this.__deletionStatementOfDeleteRetaEventByIdStatement = new DeleteRetaEventByIdStatement(__db);
        this.__deletionStatementOfDeleteOldestRetaEventsStatement = new DeleteOldestRetaEventsStatement(__db);
        this.__deletionStatementOfDeleteRetaEventsByTimestampAndStatusStatement = new DeleteRetaEventsByTimestampAndStatusStatement(__db);
    }

    @Override
    public int countAll() {
        final String _sql = "SELECT COUNT(*) FROM RETA_EVENT";
        // acquire takes a pooled query object sized for the number of arguments, here none. The
        // finally block hands it back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Fails fast when called from inside a suspending transaction, which a blocking DAO call
        // must not join.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) always yields one row, so the 0 branch is only a fallback.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByStatus(String status) {
        final String _sql = "SELECT COUNT(*) FROM RETA_EVENT where status = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null status binds SQL NULL. Because "status = NULL" is never true, the count is then
        // 0.
        if (status == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public RetaDatabaseEvent findEventByID(int id) {
        final String _sql = "SELECT * FROM RETA_EVENT where retaEventId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The int id is widened to a long for binding.
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter. A
            // missing column throws IllegalArgumentException.
            final int _cursorIndexOfRetaEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "retaEventId");
            final int _cursorIndexOfRetaEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "retaEvent");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final RetaDatabaseEvent _result;
            // No row with this id gives null rather than an exception.
            if (_cursor.moveToFirst()) {
                final int _tmpRetaEventId = _cursor.getInt(_cursorIndexOfRetaEventId);
                final String _tmpRetaEvent;
                if (_cursor.isNull(_cursorIndexOfRetaEvent)) {
                    _tmpRetaEvent = null;
                } else {
                    _tmpRetaEvent = _cursor.getString(_cursorIndexOfRetaEvent);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                // The constructor takes event text, status, timestamp and id in that order, which
                // differs from the table's column order.
                _result = new RetaDatabaseEvent(_tmpRetaEvent, _tmpStatus, _tmpTimestamp, _tmpRetaEventId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateSendEvents(RetaDatabaseEvent event) {
        __db.assertNotSuspendingTransaction();
        // The update runs in its own transaction. If the caller already holds one, it nests inside
        // it and commits only with the outer one.
        __db.beginTransaction();
        try {
            final SupportSQLiteStatement _stmt = __updateAdapterOfRetaDatabaseEvent.acquire();
            final int _total;
            try {
                __updateAdapterOfRetaDatabaseEvent.bind(_stmt, event);
                // Returns the number of rows changed. An event whose id has no row changes nothing
                // and returns 0.
                _total = _stmt.executeUpdateDelete();
            } finally {
                // The statement is released even when bind or execute throws, so the adapter can
                // hand it out again.
                __updateAdapterOfRetaDatabaseEvent.release(_stmt);
            }
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteOldest() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deletionStatementOfDeleteOldestRetaEventsStatement.acquire();
        int _argIndex = 1;
        // Always removes at most 10 rows per call, those with the lowest ids.
        _stmt.bindLong(_argIndex, 10);
        __db.beginTransaction();
        try {
            // The number of deleted rows is not returned, so callers cannot tell whether fewer
            // than ten rows went.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released after the transaction ends, on success or failure alike.
            __deletionStatementOfDeleteOldestRetaEventsStatement.release(_stmt);
        }
    }

    @Override
    public long insert(RetaDatabaseEvent event) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final SupportSQLiteStatement _stmt = __insertAdapterOfRetaDatabaseEvent.acquire();
            final long _result;
            try {
                __insertAdapterOfRetaDatabaseEvent.bind(_stmt, event);
                // Returns the SQLite row id of the stored row. With an event id of 0, this is the
                // id the database has just assigned.
                _result = _stmt.executeInsert();
            } finally {
                __insertAdapterOfRetaDatabaseEvent.release(_stmt);
            }
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ArrayList<RetaDatabaseEvent> getByStatus(int maxLimit, String status) {
        // For example, with maxLimit 5 and eight rows in the requested status, this returns the
        // five with the lowest ids, in ascending id order.
        final String _sql = "SELECT * FROM RETA_EVENT where status = ? ORDER BY retaEventId LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        _argIndex = 2;
        // SQLite treats a negative LIMIT as no limit, so a negative maxLimit returns every
        // matching row.
        _statement.bindLong(_argIndex, maxLimit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRetaEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "retaEventId");
            final int _cursorIndexOfRetaEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "retaEvent");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            // The list is sized to the cursor's row count to avoid regrowth.
            final ArrayList<RetaDatabaseEvent> _result = new ArrayList<RetaDatabaseEvent>(_cursor.getCount());
            // The cursor starts before the first row. An empty result gives an empty list, never
            // null.
            while (_cursor.moveToNext()) {
                final RetaDatabaseEvent _item;
                final int _tmpRetaEventId = _cursor.getInt(_cursorIndexOfRetaEventId);
                final String _tmpRetaEvent;
                if (_cursor.isNull(_cursorIndexOfRetaEvent)) {
                    _tmpRetaEvent = null;
                } else {
                    _tmpRetaEvent = _cursor.getString(_cursorIndexOfRetaEvent);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item = new RetaDatabaseEvent(_tmpRetaEvent, _tmpStatus, _tmpTimestamp, _tmpRetaEventId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteOlderThan(long ts, String status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __deletionStatementOfDeleteRetaEventsByTimestampAndStatusStatement.acquire();
        int _argIndex = 1;
        // Arguments are bound in placeholder order: the cutoff first, then the status.
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 2;
        if (status == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, status);
        }
        __db.beginTransaction();
        try {
            // The comparison is strict. With ts 1000, a matching row at 999 is deleted and one at
            // 1000 stays. A null status binds NULL and deletes nothing.
            final int _total = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
            __deletionStatementOfDeleteRetaEventsByTimestampAndStatusStatement.release(_stmt);
        }
    }

    @Override
    public RetaDatabaseEvent getOldestEvent() {
        // Picks the row with the oldest timestamp, not the lowest id; returns null on an empty
        // table.
        final String _sql = "SELECT * FROM RETA_EVENT ORDER BY timestamp ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfRetaEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "retaEventId");
            final int _cursorIndexOfRetaEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "retaEvent");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final RetaDatabaseEvent _result;
            // When several rows share the oldest timestamp, SQL does not fix which of them is
            // returned.
            if (_cursor.moveToFirst()) {
                final int _tmpRetaEventId = _cursor.getInt(_cursorIndexOfRetaEventId);
                final String _tmpRetaEvent;
                if (_cursor.isNull(_cursorIndexOfRetaEvent)) {
                    _tmpRetaEvent = null;
                } else {
                    _tmpRetaEvent = _cursor.getString(_cursorIndexOfRetaEvent);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result = new RetaDatabaseEvent(_tmpRetaEvent, _tmpStatus, _tmpTimestamp, _tmpRetaEventId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int updateDataBase(int retaEventId) {
        __db.assertNotSuspendingTransaction();
        // This reuses the delete-by-id statement, so the row with this id is removed rather than
        // modified.
        final SupportSQLiteStatement _stmt = __deletionStatementOfDeleteRetaEventByIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, retaEventId);
        __db.beginTransaction();
        try {
            // retaEventId is the primary key, so the result is 0 or 1.
            final int _total = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
            __deletionStatementOfDeleteRetaEventByIdStatement.release(_stmt);
        }
    }

    @Override
    public void clearAll() {
        // A null where clause deletes every row. The call goes straight to the writable database,
        // outside this DAO's transaction calls.
        __db.getOpenHelper().getWritableDatabase().delete("RETA_EVENT", null, null);
    }

    /**
     * Sets the given status on every event whose timestamp is older than ts; returns the number
     * of events changed.
     */
    @Override
    public int updateStatusOlderThan(long ts, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The cutoff is strict, so a row whose timestamp equals ts keeps its status. status is NOT
        // NULL, so passing null makes SQLite reject the update with a constraint error.
        return __db.getOpenHelper().getWritableDatabase().update("RETA_EVENT", SQLiteDatabase.CONFLICT_NONE, values,
                "timestamp < ?", new Object[] { ts });
    }
}
