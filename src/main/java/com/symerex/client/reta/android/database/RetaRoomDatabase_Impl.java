/*
 * Builds and opens the SQLite database behind the event store and hands out its event DAO.
 * createOpenHelper wires a delegate that creates the reta_event table and its unique index at
 * schema version 1, records the schema identity in room_master_table, and checks that the table on
 * disk matches the expected columns and index. The configured open-helper factory then builds the
 * helper from the config's context, database name and this callback. The invalidation tracker
 * watches only reta_event, clearAllTables empties it, and eventDao lazily creates one
 * RetaEventDao_Impl shared by every caller.
 */
package com.symerex.client.reta.android.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.symerex.client.reta.android.store.RetaEventDao;
import com.symerex.client.reta.android.store.RetaEventDao_Impl;

import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RetaRoomDatabase_Impl extends RetaRoomDatabase {

    // Null until the first eventDao call. It is volatile so a thread that takes the unlocked fast
    // path in eventDao sees a fully built instance.
    public volatile RetaEventDao_Impl _retaEventDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to the delegate is the schema version, which is compared with the version
        // stored in the database file.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // This table and index must match what onValidateSchema expects column for column.
                // A change here without the same change there makes validation reject the newly
                // created database.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reta_event` (`retaEventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `retaEvent` TEXT NOT NULL, `status` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_reta_event_retaEventId` ON `reta_event` (`retaEventId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity string. The same string is passed as the
                // expected identity at the end of the delegate, so a file created here passes the
                // identity check when it is reopened.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9aa91fe00606f09f9288681ab045e87')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the data table is dropped. room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `reta_event`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    final int _size = _callbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        // each registered callback must be non-null
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase _db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    final int _size = _callbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase must be set before internalInitInvalidationTracker, which sets up
                // change tracking on this same connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    final int _size = _callbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase _db) {
                // Clears any full-text-search sync triggers before migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsRetaEvent = new HashMap<String, TableInfo.Column>(4);
                // The Column arguments are name, type, not-null, primary-key position and default.
                // retaEventId is primary-key column 1, and the other columns use 0 because they
                // are not part of the key.
                _columnsRetaEvent.put("retaEventId", new TableInfo.Column("retaEventId", "INTEGER", true, 1, null, 1));
                _columnsRetaEvent.put("retaEvent", new TableInfo.Column("retaEvent", "TEXT", true, 0, null, 1));
                _columnsRetaEvent.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
                _columnsRetaEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysRetaEvent = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesRetaEvent = new HashSet<TableInfo.Index>(1);
                // The expected index is unique, on retaEventId alone, ascending, and matches the
                // CREATE UNIQUE INDEX above.
                _indicesRetaEvent.add(new TableInfo.Index("index_reta_event_retaEventId", true, Arrays.asList("retaEventId"), Arrays.asList("ASC")));
                final TableInfo _infoRetaEvent = new TableInfo("reta_event", _columnsRetaEvent, _foreignKeysRetaEvent, _indicesRetaEvent);
                // Reads the table as it actually exists on disk. A TableInfo inequality in any
                // column, foreign key or index fails validation.
                final TableInfo _existingRetaEvent = TableInfo.read(_db, "reta_event");
                if (!_infoRetaEvent.equals(_existingRetaEvent)) {
                    // The failure message prints both the expected and the found table
                    // descriptions so the mismatch can be compared directly.
                    return new RoomOpenHelper.ValidationResult(false, "reta_event(com.symerex.client.reta.android.store.RetaDataBaseEvent).\n"
                            + " Expected:\n" + _infoRetaEvent + "\n"
                            + " Found:\n" + _existingRetaEvent);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d9aa91fe00606f09f9288681ab045e87", "1c32f07e5936231a48256235880fe708");
        final Context _context = config.context;
        // The open helper needs a context to locate the database file, so a missing context stops
        // here before any file is touched.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // getClass() on the factory throws NullPointerException if no factory was configured,
        // failing before create is attempted.
        config.sqliteOpenHelperFactory.getClass();
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build());
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables and no views, so both maps are empty and change notifications
        // cover reta_event alone.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reta_event");
    }

    /** Deletes every row of reta_event in one transaction, then checkpoints and compacts the file. */
    @Override
    public final void clearAllTables() {
        // Throws if called on the main thread, since the delete, checkpoint and VACUUM all block
        // on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction that is committed only if execSQL returns
            // normally. Otherwise endTransaction rolls it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `reta_event`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs after endTransaction so the delete is already committed. A FULL checkpoint
            // copies write-ahead log pages into the main file before VACUUM rewrites it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. Compaction is therefore skipped when the
            // caller still holds an outer transaction that this endTransaction did not close.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, so the set is empty.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so the list is empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The event DAO needs no type converters, so its entry maps to an empty list.
        _typeConvertersMap.put(RetaEventDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final RetaEventDao eventDao() {
        // The fast path skips the lock once the DAO exists.
        if (_retaEventDao != null) {
            return _retaEventDao;
        } else {
            synchronized(this) {
                // The null check is repeated under the lock so that two threads racing past the
                // first check still create only one DAO.
                if(_retaEventDao == null) {
                    _retaEventDao = new RetaEventDao_Impl(this);
                }
                return _retaEventDao;
            }
        }
    }

}
