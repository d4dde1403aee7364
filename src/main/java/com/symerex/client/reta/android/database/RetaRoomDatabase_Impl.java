package com.symerex.client.reta.android.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.symerex.client.reta.android.store.RetaEventDao;
import com.symerex.client.reta.android.store.RetaEventDao_Impl;

import i4.d_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RetaRoomDatabase_Impl extends RetaRoomDatabase {

    public volatile RetaEventDao_Impl _retaEventDao;

    @Override
    public final k4.c_2 f(DatabaseConfiguration config) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate() {
            @Override
            public final void a(l4.a_2 _db) {
                // The column set here must stay identical to what the validation step expects,
                // since any difference fails validation on open.
                _db.l("CREATE TABLE IF NOT EXISTS `reta_event` (`retaEventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `retaEvent` TEXT NOT NULL, `status` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
                _db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_reta_event_retaEventId` ON `reta_event` (`retaEventId`)");
                _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash written here must match the one passed to RoomOpenHelper
                // below, or the open helper treats the schema as changed.
                _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9aa91fe00606f09f9288681ab045e87')");
            }

            @Override
            public final void b(l4.a_2 _db) {
                // Drops the only entity table so the create step can rebuild it from scratch.
                _db.l("DROP TABLE IF EXISTS `reta_event`");
                final List<RoomDatabase.Callback> _callbacks = RetaRoomDatabase_Impl.this.f;
                if (_callbacks != null) {
                    final int _size = _callbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // each registered callback must be non-null
                        RetaRoomDatabase_Impl.this.f.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void c() {
                final List<RoomDatabase.Callback> _callbacks = RetaRoomDatabase_Impl.this.f;
                if (_callbacks != null) {
                    final int _size = _callbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        RetaRoomDatabase_Impl.this.f.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void d(l4.a_2 _db) {
                // The open database is stored before the callbacks run, so anything they trigger
                // already sees it.
                RetaRoomDatabase_Impl.this.a = _db;
                RetaRoomDatabase_Impl.this.k(_db);
                final List<RoomDatabase.Callback> _callbacks = RetaRoomDatabase_Impl.this.f;
                if (_callbacks != null) {
                    final int _size = _callbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        RetaRoomDatabase_Impl.this.f.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void e() {
            }

            @Override
            public final void f(l4.a_2 _db) {
                i4.c_2.a(_db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult g(l4.a_2 _db) {
                // Describes the expected reta_event table; it is compared column by column, index
                // by index, against what is actually on disk.
                final HashMap<String, d_2.a_2> _columnsRetaEvent = new HashMap<String, d_2.a_2>(4);
                _columnsRetaEvent.put("retaEventId", new d_2.a_2(1, 1, "retaEventId", "INTEGER", null, true));
                _columnsRetaEvent.put("retaEvent", new d_2.a_2(0, 1, "retaEvent", "TEXT", null, true));
                _columnsRetaEvent.put("status", new d_2.a_2(0, 1, "status", "TEXT", null, true));
                _columnsRetaEvent.put("timestamp", new d_2.a_2(0, 1, "timestamp", "INTEGER", null, true));
                final HashSet _foreignKeysRetaEvent = new HashSet(0);
                final HashSet<d_2.d_3> _indicesRetaEvent = new HashSet<d_2.d_3>(1);
                _indicesRetaEvent.add(new d_2.d_3("index_reta_event_retaEventId", Arrays.asList("retaEventId"), Arrays.asList("ASC"), true));
                final d_2 _infoRetaEvent = new d_2("reta_event", _columnsRetaEvent, _foreignKeysRetaEvent, _indicesRetaEvent);
                final d_2 _existingRetaEvent = d_2.a(_db, "reta_event");
                // A mismatch returns a failed result carrying both the expected and found
                // descriptions for the error message.
                if (!_infoRetaEvent.equals(_existingRetaEvent)) {
                    return new RoomOpenHelper.ValidationResult(false, "reta_event(com.symerex.client.reta.android.store.RetaDataBaseEvent).\n"
                            + " Expected:\n" + _infoRetaEvent + "\n"
                            + " Found:\n" + _existingRetaEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d9aa91fe00606f09f9288681ab045e87", "1c32f07e5936231a48256235880fe708");
        final Context _context = config.b;
        // The configuration must carry a context, because the open helper cannot be built without
        // one.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        ((l4.c_2) config.a).getClass();
        return new l4.b_2(_context, config.c, _openCallback, false);
    }

    @Override
    public final g4.g_2 e() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only reta_event is registered for change tracking, with no shadow tables or views.
        return new g4.g_2(this, _shadowTablesMap, _viewTables, "reta_event");
    }

    @Override
    public final Set<Class<? extends h4.a_2>> h() {
        return new HashSet<Class<? extends h4.a_2>>();
    }

    @Override
    public final List<h4.b_2> g() {
        return Arrays.asList(new h4.b_2[0]);
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> i() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(RetaEventDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    // Double-checked lazy creation: the volatile field lets the fast path skip the lock, and the
    // locked recheck ensures only one instance is ever built.
    @Override
    public final RetaEventDao eventDao() {
        if (_retaEventDao != null) {
            return _retaEventDao;
        } else {
            synchronized(this) {
                if(_retaEventDao == null) {
                    _retaEventDao = new RetaEventDao_Impl(this);
                }
                return _retaEventDao;
            }
        }
    }

}
