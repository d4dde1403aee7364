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

import i4.d_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EPGRoomDatabase_Impl extends EPGRoomDatabase {
    public volatile ProgramDao _programDao;

    public volatile ChannelDao _channelDao;

    public volatile SeriesDao _seriesDao;

    @Override
    public final k4.c_2 createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate() {
            @Override
            public final void createAllTables(l4.a_2 db) {
                db.l("CREATE TABLE IF NOT EXISTS `epg_batch` (`batchId` TEXT NOT NULL, `channelIds` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `lastLoadedTime` INTEGER NOT NULL, `regionId` TEXT NOT NULL, PRIMARY KEY(`batchId`))");
                db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_batch_batchId` ON `epg_batch` (`batchId`)");
                // The composite index on startTime, endTime and channelId below is defined for
                // this table. Its definition must match the one checked in onValidateSchema.
                db.l("CREATE TABLE IF NOT EXISTS `lite_program_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batchId` TEXT, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `isRepeat` INTEGER NOT NULL, `seriesId` TEXT NOT NULL, `seriesName` TEXT NOT NULL, `subcategory` TEXT NOT NULL, `programIdWithBatchId` TEXT NOT NULL)");
                db.l("CREATE INDEX IF NOT EXISTS `index_lite_program_data_batchId` ON `lite_program_data` (`batchId`)");
                db.l("CREATE INDEX IF NOT EXISTS `index_lite_program_data_channelId` ON `lite_program_data` (`channelId`)");
                db.l("CREATE INDEX IF NOT EXISTS `index_lite_program_data_id` ON `lite_program_data` (`id`)");
                db.l("CREATE INDEX IF NOT EXISTS `index_lite_program_data_startTime_endTime_channelId` ON `lite_program_data` (`startTime`, `endTime`, `channelId`)");
                db.l("CREATE TABLE IF NOT EXISTS `channel_data` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `region` TEXT NOT NULL, `name` TEXT NOT NULL, `thumbnailId` TEXT NOT NULL, `images` TEXT NOT NULL, `media` TEXT NOT NULL, `mediaClass` TEXT NOT NULL, `mediaId` TEXT NOT NULL, `daiArtifactType` TEXT NOT NULL, `mediaAspectRatio` TEXT NOT NULL, `skuIds` TEXT NOT NULL, `offers` TEXT NOT NULL, `thumbnailFormats` TEXT NOT NULL, `eventMediaId` TEXT NOT NULL, `isCatchupEnabled` INTEGER NOT NULL, `catchUpDuration` INTEGER NOT NULL, `category` TEXT NOT NULL, `hasProgramData` INTEGER NOT NULL, `tunerPosition` INTEGER NOT NULL, `description` TEXT NOT NULL, `network` TEXT NOT NULL, `isLocationChkReqd` INTEGER NOT NULL, `drmRights` TEXT NOT NULL, `extendedMetadataAttribute` TEXT NOT NULL, `channelNumber` INTEGER NOT NULL, `isRecordingEnabled` INTEGER NOT NULL, `isTimeShiftEnabled` INTEGER NOT NULL, `timeShiftDuration` INTEGER NOT NULL, `isOutOfHomePlaybackEnabled` INTEGER NOT NULL, `audioLang` TEXT NOT NULL, `playbackRestrictions` TEXT NOT NULL, `regions` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.l("CREATE INDEX IF NOT EXISTS `index_channel_data_region` ON `channel_data` (`region`)");
                db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must match the identity hash passed to the open helper
                // below. If the table definitions change without a new hash, a stored database no
                // longer lines up with the expected schema when it is opened.
                db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b4dd888ecd2752af7030b178c2a7a78')");
            }

            @Override
            public final void dropAllTables(l4.a_2 db) {
                // Drops happen before the callbacks are visited. room_master_table is not dropped
                // here, so createAllTables replaces its row instead.
                db.l("DROP TABLE IF EXISTS `epg_batch`");
                db.l("DROP TABLE IF EXISTS `lite_program_data`");
                db.l("DROP TABLE IF EXISTS `channel_data`");
                // The list is read into a local once, so a null list skips the loop entirely.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            // Called once the tables have been created.
            @Override
            public final void c() {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void onOpen(l4.a_2 db) {
                // The database must be stored before the invalidation tracker is set up, because
                // later work on this instance uses the open connection.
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
            public final void e() {
            }

            @Override
            public final void onPostMigrate(l4.a_2 db) {
                // Runs once migrations have finished, on the same database handle that was
                // migrated.
                i4.c_2.a(db);
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(l4.a_2 db) {
                // The capacity is set to the column count, six. The map must hold exactly the
                // columns of the CREATE statement, with the same names, types and nullability.
                final HashMap<String, d_2.a_2> _columnsEpgBatch = new HashMap<String, d_2.a_2>(6);
                _columnsEpgBatch.put("batchId", new d_2.a_2(1, 1, "batchId", "TEXT", null, true));
                _columnsEpgBatch.put("channelIds", new d_2.a_2(0, 1, "channelIds", "TEXT", null, true));
                _columnsEpgBatch.put("startTime", new d_2.a_2(0, 1, "startTime", "INTEGER", null, true));
                _columnsEpgBatch.put("duration", new d_2.a_2(0, 1, "duration", "INTEGER", null, true));
                _columnsEpgBatch.put("lastLoadedTime", new d_2.a_2(0, 1, "lastLoadedTime", "INTEGER", null, true));
                _columnsEpgBatch.put("regionId", new d_2.a_2(0, 1, "regionId", "TEXT", null, true));
                final HashSet _foreignKeysEpgBatch = new HashSet(0);
                final HashSet<d_2.d_3> _indicesEpgBatch = new HashSet<d_2.d_3>(1);
                // This index is declared unique, matching the CREATE UNIQUE INDEX on the primary
                // key column. The other indices in this file are not unique.
                _indicesEpgBatch.add(new d_2.d_3("index_epg_batch_batchId", Arrays.asList("batchId"), Arrays.asList("ASC"), true));
                final d_2 _infoEpgBatch = new d_2("epg_batch", _columnsEpgBatch, _foreignKeysEpgBatch, _indicesEpgBatch);
                final d_2 _existingEpgBatch = d_2.a(db, "epg_batch");
                // A mismatch stops validation at the first table that differs, so tables listed
                // later are not compared. The message names the entity class and shows the
                // expected and found shapes.
                if (!_infoEpgBatch.equals(_existingEpgBatch)) {
                    return new RoomOpenHelper.ValidationResult(false, "epg_batch(com.symerex.client.connect.core.room.model.RoomEpgBatch).\n"
                            + " Expected:\n" + _infoEpgBatch + "\n"
                            + " Found:\n" + _existingEpgBatch);
                }
                final HashMap<String, d_2.a_2> _columnsLiteProgramData = new HashMap<String, d_2.a_2>(12);
                // _id is the autoincrement primary key. The stored rows are keyed by it, not by
                // the text id column, so the same id may appear in many rows.
                _columnsLiteProgramData.put("_id", new d_2.a_2(1, 1, "_id", "INTEGER", null, true));
                // batchId is the one nullable column in this table. This matches the CREATE
                // statement, which has no NOT NULL on batchId. Changing either one alone makes
                // validation fail.
                _columnsLiteProgramData.put("batchId", new d_2.a_2(0, 1, "batchId", "TEXT", null, false));
                _columnsLiteProgramData.put("id", new d_2.a_2(0, 1, "id", "TEXT", null, true));
                _columnsLiteProgramData.put("name", new d_2.a_2(0, 1, "name", "TEXT", null, true));
                _columnsLiteProgramData.put("startTime", new d_2.a_2(0, 1, "startTime", "INTEGER", null, true));
                _columnsLiteProgramData.put("endTime", new d_2.a_2(0, 1, "endTime", "INTEGER", null, true));
                _columnsLiteProgramData.put("channelId", new d_2.a_2(0, 1, "channelId", "TEXT", null, true));
                _columnsLiteProgramData.put("isRepeat", new d_2.a_2(0, 1, "isRepeat", "INTEGER", null, true));
                _columnsLiteProgramData.put("seriesId", new d_2.a_2(0, 1, "seriesId", "TEXT", null, true));
                _columnsLiteProgramData.put("seriesName", new d_2.a_2(0, 1, "seriesName", "TEXT", null, true));
                _columnsLiteProgramData.put("subcategory", new d_2.a_2(0, 1, "subcategory", "TEXT", null, true));
                _columnsLiteProgramData.put("programIdWithBatchId", new d_2.a_2(0, 1, "programIdWithBatchId", "TEXT", null, true));
                final HashSet _foreignKeysLiteProgramData = new HashSet(0);
                final HashSet<d_2.d_3> _indicesLiteProgramData = new HashSet<d_2.d_3>(4);
                _indicesLiteProgramData.add(new d_2.d_3("index_lite_program_data_batchId", Arrays.asList("batchId"), Arrays.asList("ASC"), false));
                _indicesLiteProgramData.add(new d_2.d_3("index_lite_program_data_channelId", Arrays.asList("channelId"), Arrays.asList("ASC"), false));
                _indicesLiteProgramData.add(new d_2.d_3("index_lite_program_data_id", Arrays.asList("id"), Arrays.asList("ASC"), false));
                // The index columns and their order must match the CREATE INDEX statement exactly.
                // Reordering startTime, endTime and channelId on only one side fails validation.
                _indicesLiteProgramData.add(new d_2.d_3("index_lite_program_data_startTime_endTime_channelId", Arrays.asList("startTime", "endTime", "channelId"), Arrays.asList("ASC", "ASC", "ASC"), false));
                final d_2 _infoLiteProgramData = new d_2("lite_program_data", _columnsLiteProgramData, _foreignKeysLiteProgramData, _indicesLiteProgramData);
                final d_2 _existingLiteProgramData = d_2.a(db, "lite_program_data");
                if (!_infoLiteProgramData.equals(_existingLiteProgramData)) {
                    return new RoomOpenHelper.ValidationResult(false, "lite_program_data(com.symerex.client.connect.core.room.model.RoomLiteProgramData).\n"
                            + " Expected:\n" + _infoLiteProgramData + "\n"
                            + " Found:\n" + _existingLiteProgramData);
                }
                // channel_data has 33 columns, and every one is listed here. A column added to the
                // CREATE statement but left out of this map fails validation.
                final HashMap<String, d_2.a_2> _columnsChannelData = new HashMap<String, d_2.a_2>(33);
                _columnsChannelData.put("id", new d_2.a_2(1, 1, "id", "TEXT", null, true));
                _columnsChannelData.put("type", new d_2.a_2(0, 1, "type", "TEXT", null, true));
                _columnsChannelData.put("region", new d_2.a_2(0, 1, "region", "TEXT", null, true));
                _columnsChannelData.put("name", new d_2.a_2(0, 1, "name", "TEXT", null, true));
                _columnsChannelData.put("thumbnailId", new d_2.a_2(0, 1, "thumbnailId", "TEXT", null, true));
                _columnsChannelData.put("images", new d_2.a_2(0, 1, "images", "TEXT", null, true));
                _columnsChannelData.put("media", new d_2.a_2(0, 1, "media", "TEXT", null, true));
                _columnsChannelData.put("mediaClass", new d_2.a_2(0, 1, "mediaClass", "TEXT", null, true));
                _columnsChannelData.put("mediaId", new d_2.a_2(0, 1, "mediaId", "TEXT", null, true));
                _columnsChannelData.put("daiArtifactType", new d_2.a_2(0, 1, "daiArtifactType", "TEXT", null, true));
                _columnsChannelData.put("mediaAspectRatio", new d_2.a_2(0, 1, "mediaAspectRatio", "TEXT", null, true));
                _columnsChannelData.put("skuIds", new d_2.a_2(0, 1, "skuIds", "TEXT", null, true));
                _columnsChannelData.put("offers", new d_2.a_2(0, 1, "offers", "TEXT", null, true));
                _columnsChannelData.put("thumbnailFormats", new d_2.a_2(0, 1, "thumbnailFormats", "TEXT", null, true));
                _columnsChannelData.put("eventMediaId", new d_2.a_2(0, 1, "eventMediaId", "TEXT", null, true));
                _columnsChannelData.put("isCatchupEnabled", new d_2.a_2(0, 1, "isCatchupEnabled", "INTEGER", null, true));
                _columnsChannelData.put("catchUpDuration", new d_2.a_2(0, 1, "catchUpDuration", "INTEGER", null, true));
                _columnsChannelData.put("category", new d_2.a_2(0, 1, "category", "TEXT", null, true));
                _columnsChannelData.put("hasProgramData", new d_2.a_2(0, 1, "hasProgramData", "INTEGER", null, true));
                _columnsChannelData.put("tunerPosition", new d_2.a_2(0, 1, "tunerPosition", "INTEGER", null, true));
                _columnsChannelData.put("description", new d_2.a_2(0, 1, "description", "TEXT", null, true));
                _columnsChannelData.put("network", new d_2.a_2(0, 1, "network", "TEXT", null, true));
                _columnsChannelData.put("isLocationChkReqd", new d_2.a_2(0, 1, "isLocationChkReqd", "INTEGER", null, true));
                _columnsChannelData.put("drmRights", new d_2.a_2(0, 1, "drmRights", "TEXT", null, true));
                _columnsChannelData.put("extendedMetadataAttribute", new d_2.a_2(0, 1, "extendedMetadataAttribute", "TEXT", null, true));
                _columnsChannelData.put("channelNumber", new d_2.a_2(0, 1, "channelNumber", "INTEGER", null, true));
                _columnsChannelData.put("isRecordingEnabled", new d_2.a_2(0, 1, "isRecordingEnabled", "INTEGER", null, true));
                _columnsChannelData.put("isTimeShiftEnabled", new d_2.a_2(0, 1, "isTimeShiftEnabled", "INTEGER", null, true));
                _columnsChannelData.put("timeShiftDuration", new d_2.a_2(0, 1, "timeShiftDuration", "INTEGER", null, true));
                _columnsChannelData.put("isOutOfHomePlaybackEnabled", new d_2.a_2(0, 1, "isOutOfHomePlaybackEnabled", "INTEGER", null, true));
                _columnsChannelData.put("audioLang", new d_2.a_2(0, 1, "audioLang", "TEXT", null, true));
                _columnsChannelData.put("playbackRestrictions", new d_2.a_2(0, 1, "playbackRestrictions", "TEXT", null, true));
                _columnsChannelData.put("regions", new d_2.a_2(0, 1, "regions", "TEXT", null, true));
                final HashSet _foreignKeysChannelData = new HashSet(0);
                final HashSet<d_2.d_3> _indicesChannelData = new HashSet<d_2.d_3>(1);
                _indicesChannelData.add(new d_2.d_3("index_channel_data_region", Arrays.asList("region"), Arrays.asList("ASC"), false));
                final d_2 _infoChannelData = new d_2("channel_data", _columnsChannelData, _foreignKeysChannelData, _indicesChannelData);
                final d_2 _existingChannelData = d_2.a(db, "channel_data");
                if (!_infoChannelData.equals(_existingChannelData)) {
                    return new RoomOpenHelper.ValidationResult(false, "channel_data(com.symerex.client.connect.core.room.model.RoomChannelData).\n"
                            + " Expected:\n" + _infoChannelData + "\n"
                            + " Found:\n" + _existingChannelData);
                }
                // Success is reported only after all three tables have matched. Adding a table
                // means adding its check above this return, or it is never validated.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5b4dd888ecd2752af7030b178c2a7a78", "0bf47d88339d9371190d656d585d6192");
        final Context _context = configuration.context;
        // Without a context no helper can be built, so a missing context is rejected before the
        // helper is created.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The configured factory must be the framework one.
        ((l4.c_2) configuration.sqliteOpenHelperFactory).getClass();
        // The helper is built with the configured database name, and the callback carries the
        // create, validate and migrate steps above.
        return new l4.b_2(_context, configuration.name, _openCallback, false);
    }

    @Override
    public final g4.g_2 createInvalidationTracker() {
        // No shadow tables and no views exist, so both maps start empty with zero capacity.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These are the table names that change notifications watch. A new table must be added
        // here as well as to createAllTables and dropAllTables.
        return new g4.g_2(this, _shadowTablesMap, _viewTables, "epg_batch","lite_program_data","channel_data");
    }

    @Override
    public final List g() {
        // Returns an empty list, so no auto-migrations are supplied.
        return Arrays.<h4.b_2>asList();
    }

    @Override
    public final Set<Class<? extends h4.a_2>> getRequiredAutoMigrationSpecs() {
        // No auto-migration spec classes are required, so the set stays empty.
        final HashSet<Class<? extends h4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends h4.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO type is listed with an empty list, so none of them needs a type converter.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ProgramDao.class, Collections.emptyList());
        _typeConvertersMap.put(SeriesDao.class, Collections.emptyList());
        _typeConvertersMap.put(ChannelDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    // Uses double-checked locking on the volatile field, so at most one instance is created even
    // when several threads call this at once.
    @Override
    public final ProgramDao programDao() {
        // Fast path: once the field is set, no lock is taken.
        if (_programDao != null) {
            return _programDao;
        } else {
            synchronized(this) {
                // Checked again under the lock, because another thread may have set the field
                // while this one waited.
                if(_programDao == null) {
                    _programDao = new ProgramDaoImpl(this);
                }
                return _programDao;
            }
        }
    }

    // Caches its instance in _seriesDao with the same locking pattern. Each accessor owns a
    // separate field.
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

    // Caches its instance in _channelDao under the same lock as the other accessors.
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
