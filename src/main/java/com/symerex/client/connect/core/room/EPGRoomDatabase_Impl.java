/*
 * Backs a Room database at schema version 1 with three tables: EPG batches, program rows and
 * channel records. createOpenHelper hands the framework a delegate that creates or drops the
 * tables, stores the identity hash, checks the on-disk schema against the expected layout, and
 * starts the invalidation tracker once the database opens. clearAllTables empties all three tables
 * in one transaction and then compacts the file. Three accessor methods each create one DAO on
 * first use and keep it in a volatile field, so later calls from any thread reuse that same
 * instance.
 */
package com.symerex.client.connect.core.room;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.channel.ChannelDao;
import app.channel.ChannelDataDaoImpl;
import app.channel.EpgBatchDaoImpl;
import app.channel.ProgramDao;
import app.channel.ProgramDaoImpl;
import app.channel.SeriesDao;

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
public final class EPGRoomDatabase_Impl extends EPGRoomDatabase {
    // Null until programDao is first called. Being volatile lets other threads read it without the
    // lock and still see a fully built instance.
    public volatile ProgramDao _programDao;

    // Holds the EpgBatchDaoImpl that epgBatchDao returns. It stays null until that method is first
    // called.
    public volatile ChannelDao _channelDao;

    // Holds the ChannelDataDaoImpl that channelDao returns. It stays null until that method is
    // first called.
    public volatile SeriesDao _seriesDao;

    // Builds the SQLite open helper that every connection uses. The delegate below decides what
    // happens on create, open, migrate and validation.
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1 is passed to the delegate. RoomOpenHelper compares the two hash strings
        // given after the delegate with the hash stored in room_master_table, so a file written
        // for another entity layout is caught on open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Runs only when the file has no schema yet. Because of IF NOT EXISTS, a partly
            // created database does not fail on tables that already exist.
            @Override
            public final void createAllTables(SupportSQLiteDatabase db) {
                // Rows are keyed by the text batchId. channelIds is a single TEXT column, so any
                // list of channels is stored in one string.
                db.execSQL("CREATE TABLE IF NOT EXISTS `epg_batch` (`batchId` TEXT NOT NULL, `channelIds` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `lastLoadedTime` INTEGER NOT NULL, `regionId` TEXT NOT NULL, PRIMARY KEY(`batchId`))");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_batch_batchId` ON `epg_batch` (`batchId`)");
                // _id is an autoincrement surrogate key, so the same program id can appear in many
                // rows. batchId is the only nullable column in this table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `lite_program_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batchId` TEXT, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `isRepeat` INTEGER NOT NULL, `seriesId` TEXT NOT NULL, `seriesName` TEXT NOT NULL, `subcategory` TEXT NOT NULL, `programIdWithBatchId` TEXT NOT NULL)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lite_program_data_batchId` ON `lite_program_data` (`batchId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lite_program_data_channelId` ON `lite_program_data` (`channelId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lite_program_data_id` ON `lite_program_data` (`id`)");
                // The column order is startTime, endTime, channelId. SQLite can use this index
                // fully only when a query constrains startTime first.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lite_program_data_startTime_endTime_channelId` ON `lite_program_data` (`startTime`, `endTime`, `channelId`)");
                // Every column is NOT NULL. Boolean-like flags and durations are stored as
                // INTEGER, and id is the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel_data` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `region` TEXT NOT NULL, `name` TEXT NOT NULL, `thumbnailId` TEXT NOT NULL, `images` TEXT NOT NULL, `media` TEXT NOT NULL, `mediaClass` TEXT NOT NULL, `mediaId` TEXT NOT NULL, `daiArtifactType` TEXT NOT NULL, `mediaAspectRatio` TEXT NOT NULL, `skuIds` TEXT NOT NULL, `offers` TEXT NOT NULL, `thumbnailFormats` TEXT NOT NULL, `eventMediaId` TEXT NOT NULL, `isCatchupEnabled` INTEGER NOT NULL, `catchUpDuration` INTEGER NOT NULL, `category` TEXT NOT NULL, `hasProgramData` INTEGER NOT NULL, `tunerPosition` INTEGER NOT NULL, `description` TEXT NOT NULL, `network` TEXT NOT NULL, `isLocationChkReqd` INTEGER NOT NULL, `drmRights` TEXT NOT NULL, `extendedMetadataAttribute` TEXT NOT NULL, `channelNumber` INTEGER NOT NULL, `isRecordingEnabled` INTEGER NOT NULL, `isTimeShiftEnabled` INTEGER NOT NULL, `timeShiftDuration` INTEGER NOT NULL, `isOutOfHomePlaybackEnabled` INTEGER NOT NULL, `audioLang` TEXT NOT NULL, `playbackRestrictions` TEXT NOT NULL, `regions` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_channel_data_region` ON `channel_data` (`region`)");
                // The single row with id 42 holds the identity hash. INSERT OR REPLACE overwrites
                // that row rather than adding a second one. It must stay equal to the hash given
                // to RoomOpenHelper, or later opens treat the schema as mismatched.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b4dd888ecd2752af7030b178c2a7a78')");
            }

            // Drops the same three tables that createAllTables makes. It must list every entity
            // table so that a destructive rebuild leaves no stale table behind.
            @Override
            public final void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `epg_batch`");
                db.execSQL("DROP TABLE IF EXISTS `lite_program_data`");
                db.execSQL("DROP TABLE IF EXISTS `channel_data`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            // Called once the tables have been created.
            @Override
            public final void onCreate(SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            // Saves the open database and starts invalidation tracking on it. Until this runs,
            // observers of the three tables get no change notifications.
            @Override
            public final void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            // Called before a migration; nothing to prepare.
            @Override
            public final void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Removes Room's FTS sync triggers before a migration runs. No FTS tables are declared
            // here, so normally there is nothing to remove.
            @Override
            public final void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Builds the expected TableInfo for each table, reads the real one with
            // TableInfo.read, and compares them. The first table that differs stops the check and
            // returns an invalid result. Its message names the table and entity class and prints
            // the expected and found layouts.
            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsEpgBatch = new HashMap<String, TableInfo.Column>(6);
                // The arguments are name, SQL type, notNull, primary-key position, default and
                // origin. Here batchId is notNull with position 1, the only key column, while
                // every other column uses position 0.
                _columnsEpgBatch.put("batchId", new TableInfo.Column("batchId", "TEXT", true, 1, null, 1));
                _columnsEpgBatch.put("channelIds", new TableInfo.Column("channelIds", "TEXT", true, 0, null, 1));
                _columnsEpgBatch.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, 1));
                _columnsEpgBatch.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsEpgBatch.put("lastLoadedTime", new TableInfo.Column("lastLoadedTime", "INTEGER", true, 0, null, 1));
                _columnsEpgBatch.put("regionId", new TableInfo.Column("regionId", "TEXT", true, 0, null, 1));
                // The set is empty because no table declares a foreign key. An added reference
                // would need to appear both here and in the CREATE statement.
                final HashSet _foreignKeysEpgBatch = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesEpgBatch = new HashSet<TableInfo.Index>(1);
                // Unique is true, which matches the CREATE UNIQUE INDEX in createAllTables. If one
                // side changes without the other, validation fails.
                _indicesEpgBatch.add(new TableInfo.Index("index_epg_batch_batchId", true, Arrays.asList("batchId"), Arrays.asList("ASC")));
                final TableInfo _infoEpgBatch = new TableInfo("epg_batch", _columnsEpgBatch, _foreignKeysEpgBatch, _indicesEpgBatch);
                final TableInfo _existingEpgBatch = TableInfo.read(db, "epg_batch");
                // Any difference in a column's type, nullability or key position, or in the index
                // set, makes equals false. The later tables are then not checked.
                if (!_infoEpgBatch.equals(_existingEpgBatch)) {
                    return new RoomOpenHelper.ValidationResult(false, "epg_batch(com.symerex.client.connect.core.room.model.RoomEpgBatch).\n"
                            + " Expected:\n" + _infoEpgBatch + "\n"
                            + " Found:\n" + _existingEpgBatch);
                }
                // The initial capacity of 12 matches the twelve columns of lite_program_data.
                final HashMap<String, TableInfo.Column> _columnsLiteProgramData = new HashMap<String, TableInfo.Column>(12);
                _columnsLiteProgramData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                // notNull is false because batchId is the one nullable column. Making it required
                // means updating both this flag and the CREATE statement.
                _columnsLiteProgramData.put("batchId", new TableInfo.Column("batchId", "TEXT", false, 0, null, 1));
                _columnsLiteProgramData.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, 1));
                _columnsLiteProgramData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsLiteProgramData.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, 1));
                _columnsLiteProgramData.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, 1));
                _columnsLiteProgramData.put("channelId", new TableInfo.Column("channelId", "TEXT", true, 0, null, 1));
                _columnsLiteProgramData.put("isRepeat", new TableInfo.Column("isRepeat", "INTEGER", true, 0, null, 1));
                _columnsLiteProgramData.put("seriesId", new TableInfo.Column("seriesId", "TEXT", true, 0, null, 1));
                _columnsLiteProgramData.put("seriesName", new TableInfo.Column("seriesName", "TEXT", true, 0, null, 1));
                _columnsLiteProgramData.put("subcategory", new TableInfo.Column("subcategory", "TEXT", true, 0, null, 1));
                _columnsLiteProgramData.put("programIdWithBatchId", new TableInfo.Column("programIdWithBatchId", "TEXT", true, 0, null, 1));
                // The raw HashSet stays empty because lite_program_data has no foreign keys.
                final HashSet _foreignKeysLiteProgramData = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesLiteProgramData = new HashSet<TableInfo.Index>(4);
                _indicesLiteProgramData.add(new TableInfo.Index("index_lite_program_data_batchId", false, Arrays.asList("batchId"), Arrays.asList("ASC")));
                _indicesLiteProgramData.add(new TableInfo.Index("index_lite_program_data_channelId", false, Arrays.asList("channelId"), Arrays.asList("ASC")));
                _indicesLiteProgramData.add(new TableInfo.Index("index_lite_program_data_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
                // The column order and ASC orders must match the composite index in
                // createAllTables exactly. TableInfo.Index compares them as ordered lists.
                _indicesLiteProgramData.add(new TableInfo.Index("index_lite_program_data_startTime_endTime_channelId", false, Arrays.asList("startTime", "endTime", "channelId"), Arrays.asList("ASC", "ASC", "ASC")));
                final TableInfo _infoLiteProgramData = new TableInfo("lite_program_data", _columnsLiteProgramData, _foreignKeysLiteProgramData, _indicesLiteProgramData);
                final TableInfo _existingLiteProgramData = TableInfo.read(db, "lite_program_data");
                if (!_infoLiteProgramData.equals(_existingLiteProgramData)) {
                    return new RoomOpenHelper.ValidationResult(false, "lite_program_data(com.symerex.client.connect.core.room.model.RoomLiteProgramData).\n"
                            + " Expected:\n" + _infoLiteProgramData + "\n"
                            + " Found:\n" + _existingLiteProgramData);
                }
                // The capacity of 33 equals the number of channel_data columns put below.
                final HashMap<String, TableInfo.Column> _columnsChannelData = new HashMap<String, TableInfo.Column>(33);
                // id is the only primary-key column, at position 1, matching PRIMARY KEY(`id`).
                _columnsChannelData.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsChannelData.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("region", new TableInfo.Column("region", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("thumbnailId", new TableInfo.Column("thumbnailId", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("media", new TableInfo.Column("media", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("mediaClass", new TableInfo.Column("mediaClass", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("daiArtifactType", new TableInfo.Column("daiArtifactType", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("mediaAspectRatio", new TableInfo.Column("mediaAspectRatio", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("skuIds", new TableInfo.Column("skuIds", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("offers", new TableInfo.Column("offers", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("thumbnailFormats", new TableInfo.Column("thumbnailFormats", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("eventMediaId", new TableInfo.Column("eventMediaId", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("isCatchupEnabled", new TableInfo.Column("isCatchupEnabled", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("catchUpDuration", new TableInfo.Column("catchUpDuration", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("hasProgramData", new TableInfo.Column("hasProgramData", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("tunerPosition", new TableInfo.Column("tunerPosition", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("network", new TableInfo.Column("network", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("isLocationChkReqd", new TableInfo.Column("isLocationChkReqd", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("drmRights", new TableInfo.Column("drmRights", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("extendedMetadataAttribute", new TableInfo.Column("extendedMetadataAttribute", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("channelNumber", new TableInfo.Column("channelNumber", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("isRecordingEnabled", new TableInfo.Column("isRecordingEnabled", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("isTimeShiftEnabled", new TableInfo.Column("isTimeShiftEnabled", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("timeShiftDuration", new TableInfo.Column("timeShiftDuration", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("isOutOfHomePlaybackEnabled", new TableInfo.Column("isOutOfHomePlaybackEnabled", "INTEGER", true, 0, null, 1));
                _columnsChannelData.put("audioLang", new TableInfo.Column("audioLang", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("playbackRestrictions", new TableInfo.Column("playbackRestrictions", "TEXT", true, 0, null, 1));
                _columnsChannelData.put("regions", new TableInfo.Column("regions", "TEXT", true, 0, null, 1));
                final HashSet _foreignKeysChannelData = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesChannelData = new HashSet<TableInfo.Index>(1);
                // Only region is indexed, and not uniquely, so many channels can share one region
                // value.
                _indicesChannelData.add(new TableInfo.Index("index_channel_data_region", false, Arrays.asList("region"), Arrays.asList("ASC")));
                final TableInfo _infoChannelData = new TableInfo("channel_data", _columnsChannelData, _foreignKeysChannelData, _indicesChannelData);
                final TableInfo _existingChannelData = TableInfo.read(db, "channel_data");
                if (!_infoChannelData.equals(_existingChannelData)) {
                    return new RoomOpenHelper.ValidationResult(false, "channel_data(com.symerex.client.connect.core.room.model.RoomChannelData).\n"
                            + " Expected:\n" + _infoChannelData + "\n"
                            + " Found:\n" + _existingChannelData);
                }
                // Reached only after all three tables match, so the open goes ahead without error.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5b4dd888ecd2752af7030b178c2a7a78", "0bf47d88339d9371190d656d585d6192");
        // The context is checked first because the open-helper configuration builder below needs
        // it.
        final Context _context = configuration.context;
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The configured factory must be the framework one.
        configuration.sqliteOpenHelperFactory.getClass();
        // Wraps the context, database name and the RoomOpenHelper callback into a configuration.
        // The configured factory then builds the helper, which calls back into the delegate on
        // create, open and migrate.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(configuration.name).callback(_openCallback).build());
    }

    // Deletes every row from the three tables but keeps their structure and the identity hash.
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database allows main-thread queries,
        // because the deletes and VACUUM below can block for a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes share one transaction. A failure part way rolls them back together
            // and leaves the tables consistent.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `epg_batch`");
            _db.execSQL("DELETE FROM `lite_program_data`");
            _db.execSQL("DELETE FROM `channel_data`");
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction even if a delete threw, so the connection is never left inside
            // an open transaction.
            super.endTransaction();
            // A full WAL checkpoint writes logged pages back into the main file first, so the
            // following VACUUM can shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. It is skipped if an outer transaction is
            // still open on this connection, for example when clearAllTables was called from
            // inside one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Tells the tracker which tables to watch. The maps are empty because there are no FTS shadow
    // tables and no views.
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "epg_batch","lite_program_data","channel_data");
    }

    // Returns an empty list because no automatic migrations are declared for this database.
    @Override
    public final List getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.<Migration>asList();
    }

    // Returns an empty set, so no AutoMigrationSpec instances have to be supplied when the
    // database is built.
    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    // Maps each DAO interface to an empty list, meaning none of them needs a type converter.
    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ProgramDao.class, Collections.emptyList());
        _typeConvertersMap.put(SeriesDao.class, Collections.emptyList());
        _typeConvertersMap.put(ChannelDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    // Double-checked creation. The first read skips the lock once the field is set. Inside the
    // lock the field is checked again, so if two threads race on the first call, only one
    // ProgramDaoImpl is built and both get it.
    @Override
    public final ProgramDao programDao() {
        if (_programDao != null) {
            return _programDao;
        } else {
            synchronized(this) {
                if(_programDao == null) {
                    _programDao = new ProgramDaoImpl(this);
                }
                return _programDao;
            }
        }
    }

    // Returns the SeriesDao stored in _seriesDao and creates a ChannelDataDaoImpl under the lock
    // on first use. The recheck inside the lock keeps it to one instance per database.
    @Override
    public final SeriesDao channelDao() {
        if (_seriesDao != null) {
            return _seriesDao;
        } else {
            synchronized(this) {
                if(_seriesDao == null) {
                    _seriesDao = new ChannelDataDaoImpl(this);
                }
                return _seriesDao;
            }
        }
    }

    // Returns the ChannelDao stored in _channelDao and creates an EpgBatchDaoImpl under the lock
    // on first use. As with the other accessors, only one instance is ever assigned.
    @Override
    public final ChannelDao epgBatchDao() {
        if (_channelDao != null) {
            return _channelDao;
        } else {
            synchronized(this) {
                if(_channelDao == null) {
                    _channelDao = new EpgBatchDaoImpl(this);
                }
                return _channelDao;
            }
        }
    }
}
