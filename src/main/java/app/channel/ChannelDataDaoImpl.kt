/*
 * Stores and loads channel records in the SQLite table channel_data through Room. On insert, each
 * entity is spread over 33 columns: plain text, 0/1 flags, numbers, and list fields turned into
 * JSON or CSV text through ListAdapters. The two read paths turn those columns back into entities
 * the same way. Every write follows one pattern: assert that no suspending transaction is active,
 * begin a transaction, run the statement, mark it successful, then end it, so an exception before
 * the success mark rolls the whole batch back. getByName requires every column and yields at most
 * one row, while getAllByQuery runs any caller query and lets mapFromCursor skip columns the
 * cursor lacks.
 */
package app.channel

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import app.epg.RoomChannelData
import app.json2.ListAdapters
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds one database handle plus three prepared writers (insert, delete by id, clear all) built
 * once in init and reused by every call, so one instance should live as long as its database.
 */
public class ChannelDataDaoImpl(database: RoomDatabase) : SeriesDao {
    /**
     * Supplies the JSON adapters for the four structured list fields (images, media, offers,
     * extendedMetadataAttribute); the CSV fields instead use static ListAdapters helpers that need
     * no instance.
     */
    val converters: ListAdapters = ListAdapters()

    /**
     * Every method runs against this handle, both for queries and for the begin/success/end
     * transaction calls that wrap each write.
     */
    val database: RoomDatabase

    /**
     * Binds all 33 columns of one entity per row; insertList feeds whole lists through it inside a
     * single transaction.
     */
    val insertAdapter: EntityInsertionAdapter<RoomChannelData>

    /**
     * Shared statement that empties the table; deleteAll acquires it before use and must release
     * it afterwards so later calls can reuse it.
     */
    val clearAllStatement: ClearAllStatement

    /**
     * Deletes rows by id only; no other field of the passed entity affects which row is removed.
     */
    val deleteAdapter: EntityDeletionOrUpdateAdapter<RoomChannelData>

    init {
        this.database = database
        // The SQL text and the bind order below must stay in step: the n-th column name in the
        // INSERT list receives the value bound at index n.
        this.insertAdapter = object : EntityInsertionAdapter<RoomChannelData>(database) {
            public override fun createQuery(): String {
                // INSERT OR REPLACE makes SQLite drop any existing row that clashes on the primary
                // key or a unique constraint and then insert the new one, so inserting a channel
                // twice keeps only the latest version. The statement names 33 columns and has 33
                // placeholders.
                return "INSERT OR REPLACE INTO `channel_data` (`id`,`type`,`region`,`name`,`thumbnailId`,`images`,`media`,`mediaClass`,`mediaId`,`daiArtifactType`,`mediaAspectRatio`,`skuIds`,`offers`,`thumbnailFormats`,`eventMediaId`,`isCatchupEnabled`,`catchUpDuration`,`category`,`hasProgramData`,`tunerPosition`,`description`,`network`,`isLocationChkReqd`,`drmRights`,`extendedMetadataAttribute`,`channelNumber`,`isRecordingEnabled`,`isTimeShiftEnabled`,`timeShiftDuration`,`isOutOfHomePlaybackEnabled`,`audioLang`,`playbackRestrictions`,`regions`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
            }

            // Bind indexes are 1-based and follow the column list exactly: index 1 is id, index 6
            // is images, index 16 is isCatchupEnabled, and index 33 is regions. Adding a column
            // means editing the SQL, this method and both readers together.
            public override fun bind(statement: SupportSQLiteStatement, entity: RoomChannelData) {
                val _tmpchannelId: String? = entity.id
                // A null text field is stored as SQL NULL instead of an empty string. Both readers
                // later apply !! to these columns, so such a row cannot be read back.
                if (_tmpchannelId == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, _tmpchannelId)
                }
                val _tmptype: String? = entity.type
                if (_tmptype == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, _tmptype)
                }
                val _tmpregion: String? = entity.region
                if (_tmpregion == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindString(3, _tmpregion)
                }
                val _tmpname: String? = entity.name
                if (_tmpname == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, _tmpname)
                }
                val _tmpthumbnailId: String? = entity.thumbnailId
                if (_tmpthumbnailId == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, _tmpthumbnailId)
                }
                // List fields with structure are stored as JSON text from the matching adapter.
                // toJson returns a non-null String here, so these columns always receive text,
                // never NULL.
                val _tmpimages: String = ListAdapters.toJson(
                    converters.imageListAdapter,
                    entity.images
                )
                statement.bindString(6, _tmpimages)
                val _tmpmedia: String = ListAdapters.toJson(
                    converters.mediaListAdapter,
                    entity.media
                )
                statement.bindString(7, _tmpmedia)
                val _tmpmediaClass: String? = entity.mediaClass
                if (_tmpmediaClass == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, _tmpmediaClass)
                }
                val _tmpmediaId: String? = entity.mediaId
                if (_tmpmediaId == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindString(9, _tmpmediaId)
                }
                val _tmpdaiArtifactType: String? = entity.daiArtifactType
                if (_tmpdaiArtifactType == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindString(10, _tmpdaiArtifactType)
                }
                val _tmpmediaAspectRatio: String? = entity.mediaAspectRatio
                if (_tmpmediaAspectRatio == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindString(11, _tmpmediaAspectRatio)
                }
                // Plain string lists are stored as one CSV string and are always bound with
                // bindString. fromCsv in the readers reverses this step.
                statement.bindString(12, ListAdapters.toCsv(entity.skuIds))
                val _tmpoffers: String = ListAdapters.toJson(
                    converters.offerListAdapter,
                    entity.offers
                )
                statement.bindString(13, _tmpoffers)
                statement.bindString(14, ListAdapters.toCsv(entity.thumbnailFormats))
                val _tmpeventMediaId: String? = entity.eventMediaId
                if (_tmpeventMediaId == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindString(15, _tmpeventMediaId)
                }
                // SQLite has no boolean type, so each flag is written as 1 for true and 0 for
                // false. The readers treat any non-zero value as true.
                val _tmp: Int = (if (entity.isCatchupEnabled) 1 else 0)
                statement.bindLong(16, _tmp.toLong())
                // Durations and the channel number are bound directly as 64-bit integers, with no
                // conversion.
                statement.bindLong(17, entity.catchUpDuration)
                statement.bindString(18, ListAdapters.toCsv(entity.category))
                val _tmp_1: Int = (if (entity.hasProgramData) 1 else 0)
                statement.bindLong(19, _tmp_1.toLong())
                // tunerPosition is an Int and is widened to Long because SQLite statements bind
                // integers only as long; readers narrow it back with getInt.
                statement.bindLong(20, entity.tunerPosition.toLong())
                val _tmpdescription: String? = entity.description
                if (_tmpdescription == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindString(21, _tmpdescription)
                }
                val _tmpnetwork: String? = entity.network
                if (_tmpnetwork == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindString(22, _tmpnetwork)
                }
                val _tmp_2: Int = (if (entity.isLocationChkReqd) 1 else 0)
                statement.bindLong(23, _tmp_2.toLong())
                statement.bindString(24, ListAdapters.toCsv(entity.drmRights))
                val _tmpextendedMetadataAttribute: String = ListAdapters.toJson(
                    converters.metaDataListAdapter,
                    entity.extendedMetadataAttribute
                )
                statement.bindString(25, _tmpextendedMetadataAttribute)
                // channelNumber keeps its full Long range, for example 1001 is stored and read
                // back as 1001 through getLong.
                statement.bindLong(26, entity.channelNumber)
                val _tmp_3: Int = (if (entity.isRecordingEnabled) 1 else 0)
                statement.bindLong(27, _tmp_3.toLong())
                val _tmp_4: Int = (if (entity.isTimeShiftEnabled) 1 else 0)
                statement.bindLong(28, _tmp_4.toLong())
                statement.bindLong(29, entity.timeShiftDuration)
                val _tmp_5: Int = (if (entity.isOutOfHomePlaybackEnabled) 1 else 0)
                statement.bindLong(30, _tmp_5.toLong())
                val _tmpaudioLang: String? = entity.audioLang
                if (_tmpaudioLang == null) {
                    statement.bindNull(31)
                } else {
                    statement.bindString(31, _tmpaudioLang)
                }
                statement.bindString(32, ListAdapters.toCsv(entity.playbackRestrictions))
                // Last placeholder: index 33 matches the 33rd column, regions. If a column is
                // added without its bind, SQLite leaves that placeholder as NULL.
                statement.bindString(33, ListAdapters.toCsv(entity.regions))
            }
        }
        AtomicBoolean(false)
        AtomicBoolean(false)
        // Built once per DAO; SharedSQLiteStatement compiles its query lazily on acquire and hands
        // out a single reusable statement.
        val __preparedStmtOfClearAll: ClearAllStatement = ClearAllStatement(database)
        this.clearAllStatement = __preparedStmtOfClearAll
        this.deleteAdapter = object : EntityDeletionOrUpdateAdapter<RoomChannelData>(database) {
            // The table name here is lower case while other queries use CHANNEL_DATA; SQLite
            // treats table names without regard to case, so both refer to the same table.
            public override fun createQuery(): String = "DELETE FROM `channel_data` WHERE `id` = ?"

            public override fun bind(statement: SupportSQLiteStatement, entity: RoomChannelData) {
                // Only the id is bound, so an entity whose other fields differ from the stored row
                // still deletes the row with the same id.
                statement.bindString(1, entity.id)
            }
        }
    }

    /**
     * All rows are written in one transaction: either every item lands, or, if any insert throws,
     * none do. Doing this in a single transaction is also much faster than one commit per row.
     */
    public override fun insertList(list: List<RoomChannelData>) {
        // Room throws here if the call comes from inside a coroutine-based (suspending)
        // transaction, where this blocking style of transaction must not be mixed in.
        database.assertNotSuspendingTransaction()
        // begin, then success, then end in finally is the standard SQLite pattern: endTransaction
        // commits only if setTransactionSuccessful ran; otherwise it rolls back.
        database.beginTransaction()
        try {
            insertAdapter.insert(list)
            // Reached only when every insert finished without throwing; an exception skips this
            // line, so the finally block rolls the batch back.
            database.setTransactionSuccessful()
        } finally {
            // Always runs, which closes the transaction even on failure. Without it the database
            // would stay locked inside an open transaction.
            database.endTransaction()
        }
    }

    public override fun insertItems(vararg items: RoomChannelData) {
        // Turns the varargs into a list so both entry points share one transaction path; calling
        // it with no items opens and commits an empty transaction.
        insertList(items.asList())
    }

    /** Deletes the rows with the items' ids in one transaction. */
    public override fun deleteList(items: List<RoomChannelData>) {
        // Same transaction pattern as insertList, so a failure midway restores every row deleted
        // earlier in the batch.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            // Runs the id-based DELETE once per item. The total count of deleted rows that
            // handleMultiple returns is discarded, and ids that match no row are simply skipped.
            deleteAdapter.handleMultiple(items)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Empties the whole table with one statement inside a transaction and returns nothing about
     * how many rows went.
     */
    public override fun deleteAll() {
        database.assertNotSuspendingTransaction()
        // The statement is acquired before the transaction begins, and the finally block below
        // releases it after the transaction ends, so it is returned even when the delete throws.
        val _stmt: SupportSQLiteStatement = clearAllStatement.acquire()
        database.beginTransaction()
        try {
            // executeUpdateDelete runs the DELETE; its row count is not used here.
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // Releasing hands the shared statement back for the next deleteAll. Leaving it
            // unreleased would make later calls compile a fresh statement each time.
            clearAllStatement.release(_stmt)
        }
    }

    // Deletes the channels with the given ids and returns the number of removed rows.
    public override fun countByIds(ids: List<String>): Int {
        database.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder()
        // The SQL is built at call time because the number of ids varies, so it cannot be a fixed
        // prepared statement like the other writers.
        _stringBuilder.append("DELETE FROM CHANNEL_DATA WHERE id IN (")
        // appendPlaceholders writes one question mark per id, separated by commas. For example,
        // three ids give "DELETE FROM CHANNEL_DATA WHERE id IN (?,?,?)".
        appendPlaceholders(_stringBuilder, ids.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // A fresh statement is compiled on every call, since its SQL text depends on the list
        // size.
        val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
        // Placeholders are numbered from 1 in list order, so ids[0] binds to index 1, ids[1] to
        // index 2, and so on.
        var _argIndex: Int = 1
        for (_item: String? in ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        // Binding happens before the transaction; only the execution is wrapped, so it commits or
        // rolls back as one step.
        database.beginTransaction()
        try {
            // executeUpdateDelete returns the number of rows SQLite reports as changed. With ids
            // ["a","b","x"] where only a and b exist, the result is 2.
            val _result: Int = _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
            // The return inside try still passes through the finally block, so endTransaction
            // commits before the caller gets the count.
            return _result
        } finally {
            database.endTransaction()
        }
    }

    // Deletes the channels whose region is not in the given list and returns the number of removed rows.
    public override fun countByNames(region: List<String>): Int {
        database.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = StringBuilder()
        // NOT IN keeps only rows whose region appears in the list. With region = ["east","west"],
        // a row with region "north" is deleted, while rows in east or west stay.
        _stringBuilder.append("DELETE FROM CHANNEL_DATA WHERE region NOT IN (")
        // One placeholder per region, built the same way as in countByIds, so two regions give
        // "NOT IN (?,?)".
        appendPlaceholders(_stringBuilder, region.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SupportSQLiteStatement = database.compileStatement(_sql)
        var _argIndex: Int = 1
        for (_item: String? in region) {
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindString(_argIndex, _item)
            }
            _argIndex++
        }
        database.beginTransaction()
        try {
            // The count covers every deleted row, which can be most of the table when the list
            // names few regions.
            val _result: Int = _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns at most one fully populated entity, or null when no row matches. Each of the 33
     * columns must exist in the result, or the index lookups below throw.
     */
    public override fun getByName(name: String, region: String): RoomChannelData? {
        // The name argument is matched against the id column, not the name column. ORDER BY id
        // with LIMIT 1 means a single row is read even if several matched.
        val _sql: String = "SELECT * FROM CHANNEL_DATA WHERE id = ? AND region = ? ORDER BY id LIMIT 1"
        val _argCount: Int = 2
        // RoomSQLiteQuery.acquire takes a query object from Room's shared pool sized for two
        // arguments. The finally block returns it with release.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        // Index 1 receives the value for id = ?, and index 2 below receives the value for region =
        // ?.
        _statement.bindString(_argIndex, name)
        _argIndex = 2
        if (region == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, region)
        }
        // The check sits before the read, matching the writers; a plain read opens no transaction
        // of its own.
        database.assertNotSuspendingTransaction()
        // The cursor is closed in the finally block below, so it does not leak when a lookup or
        // conversion throws.
        val _cursor: Cursor =
            database.query(_statement)
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent,
            // unlike mapFromCursor's getColumnIndex, which returns -1 and skips the column.
            val _cursorIndexOfChannelId: Int =
                getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfRegion: Int =
                getColumnIndexOrThrow(_cursor, "region")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfThumbnailId: Int =
                getColumnIndexOrThrow(_cursor, "thumbnailId")
            val _cursorIndexOfImages: Int =
                getColumnIndexOrThrow(_cursor, "images")
            val _cursorIndexOfMedia: Int =
                getColumnIndexOrThrow(_cursor, "media")
            val _cursorIndexOfMediaClass: Int =
                getColumnIndexOrThrow(_cursor, "mediaClass")
            val _cursorIndexOfMediaId: Int =
                getColumnIndexOrThrow(_cursor, "mediaId")
            val _cursorIndexOfDaiArtifactType: Int =
                getColumnIndexOrThrow(_cursor, "daiArtifactType")
            val _cursorIndexOfMediaAspectRatio: Int =
                getColumnIndexOrThrow(_cursor, "mediaAspectRatio")
            val _cursorIndexOfSkuIds: Int =
                getColumnIndexOrThrow(_cursor, "skuIds")
            val _cursorIndexOfOffers: Int =
                getColumnIndexOrThrow(_cursor, "offers")
            val _cursorIndexOfThumbnailFormats: Int =
                getColumnIndexOrThrow(_cursor, "thumbnailFormats")
            val _cursorIndexOfEventMediaId: Int =
                getColumnIndexOrThrow(_cursor, "eventMediaId")
            val _cursorIndexOfIsCatchupEnabled: Int =
                getColumnIndexOrThrow(_cursor, "isCatchupEnabled")
            val _cursorIndexOfCatchupDuration: Int =
                getColumnIndexOrThrow(_cursor, "catchUpDuration")
            val _cursorIndexOfCategory: Int =
                getColumnIndexOrThrow(_cursor, "category")
            val _cursorIndexOfHasProgramData: Int =
                getColumnIndexOrThrow(_cursor, "hasProgramData")
            val _cursorIndexOfTunerPosition: Int =
                getColumnIndexOrThrow(_cursor, "tunerPosition")
            val _cursorIndexOfDescription: Int =
                getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfNetwork: Int =
                getColumnIndexOrThrow(_cursor, "network")
            val _cursorIndexOfIsLocationChkReqd: Int =
                getColumnIndexOrThrow(_cursor, "isLocationChkReqd")
            val _cursorIndexOfDrmRights: Int =
                getColumnIndexOrThrow(_cursor, "drmRights")
            val _cursorIndexOfExtendedMetadataAttribute: Int =
                getColumnIndexOrThrow(_cursor, "extendedMetadataAttribute")
            val _cursorIndexOfChannelNumber: Int =
                getColumnIndexOrThrow(_cursor, "channelNumber")
            val _cursorIndexOfIsRecordingEnabled: Int =
                getColumnIndexOrThrow(_cursor, "isRecordingEnabled")
            val _cursorIndexOfIsTimeshiftEnabled: Int =
                getColumnIndexOrThrow(_cursor, "isTimeShiftEnabled")
            val _cursorIndexOfTimeshiftDuration: Int =
                getColumnIndexOrThrow(_cursor, "timeShiftDuration")
            val _cursorIndexOfIsOutOfHomePlaybackEnabled: Int =
                getColumnIndexOrThrow(_cursor, "isOutOfHomePlaybackEnabled")
            val _cursorIndexOfAudioLang: Int =
                getColumnIndexOrThrow(_cursor, "audioLang")
            val _cursorIndexOfPlaybackRestrictions: Int =
                getColumnIndexOrThrow(_cursor, "playbackRestrictions")
            val _cursorIndexOfRegions: Int =
                getColumnIndexOrThrow(_cursor, "regions")
            val _result: RoomChannelData?
            if (_cursor.moveToFirst()) {
                // Starts from a default entity and overwrites every property, since this path
                // requires all 33 columns.
                val _tmpEpg: RoomChannelData = RoomChannelData()
                val _tmpchannelId: String?
                if (_cursor.isNull(_cursorIndexOfChannelId)) {
                    _tmpchannelId = null
                } else {
                    _tmpchannelId = _cursor.getString(_cursorIndexOfChannelId)
                }
                // !! throws NullPointerException when the column holds NULL, so a row read here
                // must have non-null values in all 13 plain text columns.
                _tmpEpg.id = _tmpchannelId!!
                val _tmptype: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmptype = null
                } else {
                    _tmptype = _cursor.getString(_cursorIndexOfType)
                }
                _tmpEpg.type = _tmptype!!
                val _tmpregion: String?
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpregion = null
                } else {
                    _tmpregion = _cursor.getString(_cursorIndexOfRegion)
                }
                _tmpEpg.region = _tmpregion!!
                val _tmpname: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpname = null
                } else {
                    _tmpname = _cursor.getString(_cursorIndexOfName)
                }
                _tmpEpg.name = _tmpname!!
                val _tmpthumbnailId: String?
                if (_cursor.isNull(_cursorIndexOfThumbnailId)) {
                    _tmpthumbnailId = null
                } else {
                    _tmpthumbnailId = _cursor.getString(_cursorIndexOfThumbnailId)
                }
                _tmpEpg.thumbnailId = _tmpthumbnailId!!
                val _tmp: String?
                if (_cursor.isNull(_cursorIndexOfImages)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfImages)
                }
                // If fromJson yields null, the property gets an empty list instead. A NULL column
                // is passed as null to fromJson.
                _tmpEpg.images = ListAdapters.fromJson(converters.imageListAdapter, _tmp) ?: emptyList()
                val _tmp_1: String?
                if (_cursor.isNull(_cursorIndexOfMedia)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfMedia)
                }
                _tmpEpg.media = ListAdapters.fromJson(converters.mediaListAdapter, _tmp_1) ?: emptyList()
                val _tmpmediaClass: String?
                if (_cursor.isNull(_cursorIndexOfMediaClass)) {
                    _tmpmediaClass = null
                } else {
                    _tmpmediaClass = _cursor.getString(_cursorIndexOfMediaClass)
                }
                _tmpEpg.mediaClass = _tmpmediaClass!!
                val _tmpmediaId: String?
                if (_cursor.isNull(_cursorIndexOfMediaId)) {
                    _tmpmediaId = null
                } else {
                    _tmpmediaId = _cursor.getString(_cursorIndexOfMediaId)
                }
                _tmpEpg.mediaId = _tmpmediaId!!
                val _tmpdaiArtifactType: String?
                if (_cursor.isNull(_cursorIndexOfDaiArtifactType)) {
                    _tmpdaiArtifactType = null
                } else {
                    _tmpdaiArtifactType = _cursor.getString(_cursorIndexOfDaiArtifactType)
                }
                _tmpEpg.daiArtifactType = _tmpdaiArtifactType!!
                val _tmpmediaAspectRatio: String?
                if (_cursor.isNull(_cursorIndexOfMediaAspectRatio)) {
                    _tmpmediaAspectRatio = null
                } else {
                    _tmpmediaAspectRatio = _cursor.getString(_cursorIndexOfMediaAspectRatio)
                }
                _tmpEpg.mediaAspectRatio = _tmpmediaAspectRatio!!
                val _tmp_2: String?
                if (_cursor.isNull(_cursorIndexOfSkuIds)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfSkuIds)
                }
                // CSV columns go back through fromCsv with no fallback; whatever it returns,
                // including for a null input, becomes the property value.
                _tmpEpg.skuIds = ListAdapters.fromCsv(_tmp_2)
                val _tmp_3: String?
                if (_cursor.isNull(_cursorIndexOfOffers)) {
                    _tmp_3 = null
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfOffers)
                }
                _tmpEpg.offers = ListAdapters.fromJson(converters.offerListAdapter, _tmp_3) ?: emptyList()
                val _tmp_4: String?
                if (_cursor.isNull(_cursorIndexOfThumbnailFormats)) {
                    _tmp_4 = null
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfThumbnailFormats)
                }
                _tmpEpg.thumbnailFormats = ListAdapters.fromCsv(_tmp_4)
                val _tmpeventMediaId: String?
                if (_cursor.isNull(_cursorIndexOfEventMediaId)) {
                    _tmpeventMediaId = null
                } else {
                    _tmpeventMediaId = _cursor.getString(_cursorIndexOfEventMediaId)
                }
                _tmpEpg.eventMediaId = _tmpeventMediaId!!
                val _tmpIsCatchupEnabled: Boolean
                val _tmp_5: Int
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsCatchupEnabled)
                // Any non-zero value counts as true, so a stored 2 reads back as true just like 1.
                _tmpIsCatchupEnabled = _tmp_5 != 0
                _tmpEpg.isCatchupEnabled = _tmpIsCatchupEnabled
                val _tmpCatchupDuration: Long
                // Durations are read as Long, matching the bindLong used on insert.
                _tmpCatchupDuration = _cursor.getLong(_cursorIndexOfCatchupDuration)
                _tmpEpg.catchUpDuration = _tmpCatchupDuration
                val _tmp_6: String?
                if (_cursor.isNull(_cursorIndexOfCategory)) {
                    _tmp_6 = null
                } else {
                    _tmp_6 = _cursor.getString(_cursorIndexOfCategory)
                }
                _tmpEpg.category = ListAdapters.fromCsv(_tmp_6)
                val _tmpHasProgramData: Boolean
                val _tmp_7: Int
                _tmp_7 = _cursor.getInt(_cursorIndexOfHasProgramData)
                _tmpHasProgramData = _tmp_7 != 0
                _tmpEpg.hasProgramData = _tmpHasProgramData
                val _tmpTunerPosition: Int
                // getInt narrows the stored integer back to the Int that was widened on insert.
                _tmpTunerPosition = _cursor.getInt(_cursorIndexOfTunerPosition)
                _tmpEpg.tunerPosition = _tmpTunerPosition
                val _tmpdescription: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpdescription = null
                } else {
                    _tmpdescription = _cursor.getString(_cursorIndexOfDescription)
                }
                _tmpEpg.description = _tmpdescription!!
                val _tmpnetwork: String?
                if (_cursor.isNull(_cursorIndexOfNetwork)) {
                    _tmpnetwork = null
                } else {
                    _tmpnetwork = _cursor.getString(_cursorIndexOfNetwork)
                }
                _tmpEpg.network = _tmpnetwork!!
                val _tmpIsLocationChkReqd: Boolean
                val _tmp_8: Int
                _tmp_8 = _cursor.getInt(_cursorIndexOfIsLocationChkReqd)
                _tmpIsLocationChkReqd = _tmp_8 != 0
                _tmpEpg.isLocationChkReqd = _tmpIsLocationChkReqd
                val _tmp_9: String?
                if (_cursor.isNull(_cursorIndexOfDrmRights)) {
                    _tmp_9 = null
                } else {
                    _tmp_9 = _cursor.getString(_cursorIndexOfDrmRights)
                }
                _tmpEpg.drmRights = ListAdapters.fromCsv(_tmp_9)
                val _tmp_10: String?
                if (_cursor.isNull(_cursorIndexOfExtendedMetadataAttribute)) {
                    _tmp_10 = null
                } else {
                    _tmp_10 = _cursor.getString(_cursorIndexOfExtendedMetadataAttribute)
                }
                // Same null-to-empty-list fallback as the other JSON fields, here using the
                // metadata adapter.
                _tmpEpg.extendedMetadataAttribute =
                    ListAdapters.fromJson(
                        converters.metaDataListAdapter,
                        _tmp_10
                    ) ?: emptyList()
                val _tmpChannelNumber: Long
                _tmpChannelNumber = _cursor.getLong(_cursorIndexOfChannelNumber)
                // channelNumber is read with getLong, so values beyond the Int range survive the
                // round trip.
                _tmpEpg.channelNumber = _tmpChannelNumber
                val _tmpIsRecordingEnabled: Boolean
                val _tmp_11: Int
                _tmp_11 = _cursor.getInt(_cursorIndexOfIsRecordingEnabled)
                _tmpIsRecordingEnabled = _tmp_11 != 0
                _tmpEpg.isRecordingEnabled = _tmpIsRecordingEnabled
                val _tmpIsTimeshiftEnabled: Boolean
                val _tmp_12: Int
                _tmp_12 = _cursor.getInt(_cursorIndexOfIsTimeshiftEnabled)
                _tmpIsTimeshiftEnabled = _tmp_12 != 0
                _tmpEpg.isTimeShiftEnabled = _tmpIsTimeshiftEnabled
                val _tmpTimeshiftDuration: Long
                _tmpTimeshiftDuration = _cursor.getLong(_cursorIndexOfTimeshiftDuration)
                _tmpEpg.timeShiftDuration = _tmpTimeshiftDuration
                val _tmpIsOutOfHomePlaybackEnabled: Boolean
                val _tmp_13: Int
                _tmp_13 = _cursor.getInt(_cursorIndexOfIsOutOfHomePlaybackEnabled)
                _tmpIsOutOfHomePlaybackEnabled = _tmp_13 != 0
                _tmpEpg.isOutOfHomePlaybackEnabled = _tmpIsOutOfHomePlaybackEnabled
                val _tmpaudioLang: String?
                if (_cursor.isNull(_cursorIndexOfAudioLang)) {
                    _tmpaudioLang = null
                } else {
                    _tmpaudioLang = _cursor.getString(_cursorIndexOfAudioLang)
                }
                _tmpEpg.audioLang = _tmpaudioLang!!
                val _tmp_14: String?
                if (_cursor.isNull(_cursorIndexOfPlaybackRestrictions)) {
                    _tmp_14 = null
                } else {
                    _tmp_14 = _cursor.getString(_cursorIndexOfPlaybackRestrictions)
                }
                _tmpEpg.playbackRestrictions = ListAdapters.fromCsv(_tmp_14)
                val _tmp_15: String?
                if (_cursor.isNull(_cursorIndexOfRegions)) {
                    _tmp_15 = null
                } else {
                    _tmp_15 = _cursor.getString(_cursorIndexOfRegions)
                }
                _tmpEpg.regions = ListAdapters.fromCsv(_tmp_15)
                // Reached only when a row exists, so the result is never a partially filled
                // entity.
                _result = _tmpEpg
            } else {
                _result = null
            }
            return _result
        } finally {
            // The cursor is closed and the pooled query released in the finally block, in that
            // order, on both the found and the not-found path.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Runs any caller-built query and maps each row. The query may select any subset of columns,
     * because mapFromCursor tolerates missing ones.
     */
    public override fun getAllByQuery(_query: SupportSQLiteQuery): java.util.ArrayList<RoomChannelData> {
        // The query runs outside a transaction, so a large read is not isolated from concurrent
        // writes.
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor =
            database.query(_query)
        try {
            // Pre-sizes the list to the row count, so adding rows never grows the backing array.
            val _result: java.util.ArrayList<RoomChannelData> = ArrayList(_cursor.getCount())
            // moveToNext starts before the first row, so an empty cursor skips the loop and yields
            // an empty list.
            while (_cursor.moveToNext()) {
                _result.add(mapFromCursor(_cursor))
            }
            return _result
        } finally {
            // Only the cursor is closed here. The query object belongs to the caller and is not
            // released by this method.
            _cursor.close()
        }
    }

    // Columns missing from the cursor leave the matching properties at their defaults.
    fun mapFromCursor(_cursor: Cursor): RoomChannelData {
        // getColumnIndex returns -1 for an absent column. Each of the 33 lookups repeats for every
        // row that getAllByQuery maps.
        val _cursorIndexOfChannelId: Int = _cursor.getColumnIndex("id")
        val _cursorIndexOfType: Int = _cursor.getColumnIndex("type")
        val _cursorIndexOfRegion: Int = _cursor.getColumnIndex("region")
        val _cursorIndexOfName: Int = _cursor.getColumnIndex("name")
        val _cursorIndexOfThumbnailId: Int = _cursor.getColumnIndex("thumbnailId")
        val _cursorIndexOfImages: Int = _cursor.getColumnIndex("images")
        val _cursorIndexOfMedia: Int = _cursor.getColumnIndex("media")
        val _cursorIndexOfMediaClass: Int = _cursor.getColumnIndex("mediaClass")
        val _cursorIndexOfMediaId: Int = _cursor.getColumnIndex("mediaId")
        val _cursorIndexOfDaiArtifactType: Int = _cursor.getColumnIndex("daiArtifactType")
        val _cursorIndexOfMediaAspectRatio: Int = _cursor.getColumnIndex("mediaAspectRatio")
        val _cursorIndexOfSkuIds: Int = _cursor.getColumnIndex("skuIds")
        val _cursorIndexOfOffers: Int = _cursor.getColumnIndex("offers")
        val _cursorIndexOfThumbnailFormats: Int = _cursor.getColumnIndex("thumbnailFormats")
        val _cursorIndexOfEventMediaId: Int = _cursor.getColumnIndex("eventMediaId")
        val _cursorIndexOfIsCatchupEnabled: Int = _cursor.getColumnIndex("isCatchupEnabled")
        val _cursorIndexOfCatchupDuration: Int = _cursor.getColumnIndex("catchUpDuration")
        val _cursorIndexOfCategory: Int = _cursor.getColumnIndex("category")
        val _cursorIndexOfHasProgramData: Int = _cursor.getColumnIndex("hasProgramData")
        val _cursorIndexOfTunerPosition: Int = _cursor.getColumnIndex("tunerPosition")
        val _cursorIndexOfDescription: Int = _cursor.getColumnIndex("description")
        val _cursorIndexOfNetwork: Int = _cursor.getColumnIndex("network")
        val _cursorIndexOfIsLocationChkReqd: Int = _cursor.getColumnIndex("isLocationChkReqd")
        val _cursorIndexOfDrmRights: Int = _cursor.getColumnIndex("drmRights")
        val _cursorIndexOfExtendedMetadataAttribute: Int =
            _cursor.getColumnIndex("extendedMetadataAttribute")
        val _cursorIndexOfChannelNumber: Int = _cursor.getColumnIndex("channelNumber")
        val _cursorIndexOfIsRecordingEnabled: Int = _cursor.getColumnIndex("isRecordingEnabled")
        val _cursorIndexOfIsTimeshiftEnabled: Int = _cursor.getColumnIndex("isTimeShiftEnabled")
        val _cursorIndexOfTimeshiftDuration: Int = _cursor.getColumnIndex("timeShiftDuration")
        val _cursorIndexOfIsOutOfHomePlaybackEnabled: Int =
            _cursor.getColumnIndex("isOutOfHomePlaybackEnabled")
        val _cursorIndexOfAudioLang: Int = _cursor.getColumnIndex("audioLang")
        val _cursorIndexOfPlaybackRestrictions: Int = _cursor.getColumnIndex("playbackRestrictions")
        val _cursorIndexOfRegions: Int = _cursor.getColumnIndex("regions")
        // Properties whose column is missing keep the values this default entity starts with.
        val _item: RoomChannelData = RoomChannelData()
        // The -1 check is what allows partial projections. For example, SELECT id, name fills only
        // those two properties.
        if (_cursorIndexOfChannelId != -1) {
            val _tmpchannelId: String?
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
                _tmpchannelId = null
            } else {
                _tmpchannelId = _cursor.getString(_cursorIndexOfChannelId)
            }
            // The column-present check does not cover NULL values: a present id column holding
            // NULL still makes !! throw.
            _item.id = _tmpchannelId!!
        }
        if (_cursorIndexOfType != -1) {
            val _tmptype: String?
            if (_cursor.isNull(_cursorIndexOfType)) {
                _tmptype = null
            } else {
                _tmptype = _cursor.getString(_cursorIndexOfType)
            }
            _item.type = _tmptype!!
        }
        if (_cursorIndexOfRegion != -1) {
            val _tmpregion: String?
            if (_cursor.isNull(_cursorIndexOfRegion)) {
                _tmpregion = null
            } else {
                _tmpregion = _cursor.getString(_cursorIndexOfRegion)
            }
            _item.region = _tmpregion!!
        }
        if (_cursorIndexOfName != -1) {
            val _tmpname: String?
            if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpname = null
            } else {
                _tmpname = _cursor.getString(_cursorIndexOfName)
            }
            _item.name = _tmpname!!
        }
        if (_cursorIndexOfThumbnailId != -1) {
            val _tmpthumbnailId: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailId)) {
                _tmpthumbnailId = null
            } else {
                _tmpthumbnailId = _cursor.getString(_cursorIndexOfThumbnailId)
            }
            _item.thumbnailId = _tmpthumbnailId!!
        }
        if (_cursorIndexOfImages != -1) {
            val _tmp: String?
            if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null
            } else {
                _tmp = _cursor.getString(_cursorIndexOfImages)
            }
            // A present JSON column that holds NULL, or whose fromJson yields null, becomes an
            // empty list, the same as in getByName.
            _item.images = ListAdapters.fromJson(converters.imageListAdapter, _tmp) ?: emptyList()
        }
        if (_cursorIndexOfMedia != -1) {
            val _tmp_1: String?
            if (_cursor.isNull(_cursorIndexOfMedia)) {
                _tmp_1 = null
            } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfMedia)
            }
            _item.media = ListAdapters.fromJson(converters.mediaListAdapter, _tmp_1) ?: emptyList()
        }
        if (_cursorIndexOfMediaClass != -1) {
            val _tmpmediaClass: String?
            if (_cursor.isNull(_cursorIndexOfMediaClass)) {
                _tmpmediaClass = null
            } else {
                _tmpmediaClass = _cursor.getString(_cursorIndexOfMediaClass)
            }
            _item.mediaClass = _tmpmediaClass!!
        }
        if (_cursorIndexOfMediaId != -1) {
            val _tmpmediaId: String?
            if (_cursor.isNull(_cursorIndexOfMediaId)) {
                _tmpmediaId = null
            } else {
                _tmpmediaId = _cursor.getString(_cursorIndexOfMediaId)
            }
            _item.mediaId = _tmpmediaId!!
        }
        if (_cursorIndexOfDaiArtifactType != -1) {
            val _tmpdaiArtifactType: String?
            if (_cursor.isNull(_cursorIndexOfDaiArtifactType)) {
                _tmpdaiArtifactType = null
            } else {
                _tmpdaiArtifactType = _cursor.getString(_cursorIndexOfDaiArtifactType)
            }
            _item.daiArtifactType = _tmpdaiArtifactType!!
        }
        if (_cursorIndexOfMediaAspectRatio != -1) {
            val _tmpmediaAspectRatio: String?
            if (_cursor.isNull(_cursorIndexOfMediaAspectRatio)) {
                _tmpmediaAspectRatio = null
            } else {
                _tmpmediaAspectRatio = _cursor.getString(_cursorIndexOfMediaAspectRatio)
            }
            _item.mediaAspectRatio = _tmpmediaAspectRatio!!
        }
        if (_cursorIndexOfSkuIds != -1) {
            val _tmp_2: String?
            if (_cursor.isNull(_cursorIndexOfSkuIds)) {
                _tmp_2 = null
            } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfSkuIds)
            }
            // fromCsv receives null when the column is NULL, and the property takes whatever it
            // returns.
            _item.skuIds = ListAdapters.fromCsv(_tmp_2)
        }
        if (_cursorIndexOfOffers != -1) {
            val _tmp_3: String?
            if (_cursor.isNull(_cursorIndexOfOffers)) {
                _tmp_3 = null
            } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfOffers)
            }
            _item.offers = ListAdapters.fromJson(converters.offerListAdapter, _tmp_3) ?: emptyList()
        }
        if (_cursorIndexOfThumbnailFormats != -1) {
            val _tmp_4: String?
            if (_cursor.isNull(_cursorIndexOfThumbnailFormats)) {
                _tmp_4 = null
            } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfThumbnailFormats)
            }
            _item.thumbnailFormats = ListAdapters.fromCsv(_tmp_4)
        }
        if (_cursorIndexOfEventMediaId != -1) {
            val _tmpeventMediaId: String?
            if (_cursor.isNull(_cursorIndexOfEventMediaId)) {
                _tmpeventMediaId = null
            } else {
                _tmpeventMediaId = _cursor.getString(_cursorIndexOfEventMediaId)
            }
            _item.eventMediaId = _tmpeventMediaId!!
        }
        if (_cursorIndexOfIsCatchupEnabled != -1) {
            val _tmpIsCatchupEnabled: Boolean
            val _tmp_5: Int
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCatchupEnabled)
            // Flags follow the same non-zero rule as in getByName, so 0 is false and any other
            // value is true.
            _tmpIsCatchupEnabled = _tmp_5 != 0
            _item.isCatchupEnabled = _tmpIsCatchupEnabled
        }
        if (_cursorIndexOfCatchupDuration != -1) {
            val _tmpCatchupDuration: Long
            _tmpCatchupDuration = _cursor.getLong(_cursorIndexOfCatchupDuration)
            _item.catchUpDuration = _tmpCatchupDuration
        }
        if (_cursorIndexOfCategory != -1) {
            val _tmp_6: String?
            if (_cursor.isNull(_cursorIndexOfCategory)) {
                _tmp_6 = null
            } else {
                _tmp_6 = _cursor.getString(_cursorIndexOfCategory)
            }
            _item.category = ListAdapters.fromCsv(_tmp_6)
        }
        if (_cursorIndexOfHasProgramData != -1) {
            val _tmpHasProgramData: Boolean
            val _tmp_7: Int
            _tmp_7 = _cursor.getInt(_cursorIndexOfHasProgramData)
            _tmpHasProgramData = _tmp_7 != 0
            _item.hasProgramData = _tmpHasProgramData
        }
        if (_cursorIndexOfTunerPosition != -1) {
            val _tmpTunerPosition: Int
            _tmpTunerPosition = _cursor.getInt(_cursorIndexOfTunerPosition)
            _item.tunerPosition = _tmpTunerPosition
        }
        if (_cursorIndexOfDescription != -1) {
            val _tmpdescription: String?
            if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpdescription = null
            } else {
                _tmpdescription = _cursor.getString(_cursorIndexOfDescription)
            }
            _item.description = _tmpdescription!!
        }
        if (_cursorIndexOfNetwork != -1) {
            val _tmpnetwork: String?
            if (_cursor.isNull(_cursorIndexOfNetwork)) {
                _tmpnetwork = null
            } else {
                _tmpnetwork = _cursor.getString(_cursorIndexOfNetwork)
            }
            _item.network = _tmpnetwork!!
        }
        if (_cursorIndexOfIsLocationChkReqd != -1) {
            val _tmpIsLocationChkReqd: Boolean
            val _tmp_8: Int
            _tmp_8 = _cursor.getInt(_cursorIndexOfIsLocationChkReqd)
            _tmpIsLocationChkReqd = _tmp_8 != 0
            _item.isLocationChkReqd = _tmpIsLocationChkReqd
        }
        if (_cursorIndexOfDrmRights != -1) {
            val _tmp_9: String?
            if (_cursor.isNull(_cursorIndexOfDrmRights)) {
                _tmp_9 = null
            } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfDrmRights)
            }
            _item.drmRights = ListAdapters.fromCsv(_tmp_9)
        }
        if (_cursorIndexOfExtendedMetadataAttribute != -1) {
            val _tmp_10: String?
            if (_cursor.isNull(_cursorIndexOfExtendedMetadataAttribute)) {
                _tmp_10 = null
            } else {
                _tmp_10 = _cursor.getString(_cursorIndexOfExtendedMetadataAttribute)
            }
            _item.extendedMetadataAttribute =
                ListAdapters.fromJson(
                    converters.metaDataListAdapter,
                    _tmp_10
                ) ?: emptyList()
        }
        if (_cursorIndexOfChannelNumber != -1) {
            val _tmpChannelNumber: Long
            _tmpChannelNumber = _cursor.getLong(_cursorIndexOfChannelNumber)
            _item.channelNumber = _tmpChannelNumber
        }
        if (_cursorIndexOfIsRecordingEnabled != -1) {
            val _tmpIsRecordingEnabled: Boolean
            val _tmp_11: Int
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsRecordingEnabled)
            _tmpIsRecordingEnabled = _tmp_11 != 0
            _item.isRecordingEnabled = _tmpIsRecordingEnabled
        }
        if (_cursorIndexOfIsTimeshiftEnabled != -1) {
            val _tmpIsTimeshiftEnabled: Boolean
            val _tmp_12: Int
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsTimeshiftEnabled)
            _tmpIsTimeshiftEnabled = _tmp_12 != 0
            _item.isTimeShiftEnabled = _tmpIsTimeshiftEnabled
        }
        if (_cursorIndexOfTimeshiftDuration != -1) {
            val _tmpTimeshiftDuration: Long
            _tmpTimeshiftDuration = _cursor.getLong(_cursorIndexOfTimeshiftDuration)
            _item.timeShiftDuration = _tmpTimeshiftDuration
        }
        if (_cursorIndexOfIsOutOfHomePlaybackEnabled != -1) {
            val _tmpIsOutOfHomePlaybackEnabled: Boolean
            val _tmp_13: Int
            _tmp_13 = _cursor.getInt(_cursorIndexOfIsOutOfHomePlaybackEnabled)
            _tmpIsOutOfHomePlaybackEnabled = _tmp_13 != 0
            _item.isOutOfHomePlaybackEnabled = _tmpIsOutOfHomePlaybackEnabled
        }
        if (_cursorIndexOfAudioLang != -1) {
            val _tmpaudioLang: String?
            if (_cursor.isNull(_cursorIndexOfAudioLang)) {
                _tmpaudioLang = null
            } else {
                _tmpaudioLang = _cursor.getString(_cursorIndexOfAudioLang)
            }
            _item.audioLang = _tmpaudioLang!!
        }
        if (_cursorIndexOfPlaybackRestrictions != -1) {
            val _tmp_14: String?
            if (_cursor.isNull(_cursorIndexOfPlaybackRestrictions)) {
                _tmp_14 = null
            } else {
                _tmp_14 = _cursor.getString(_cursorIndexOfPlaybackRestrictions)
            }
            _item.playbackRestrictions = ListAdapters.fromCsv(_tmp_14)
        }
        if (_cursorIndexOfRegions != -1) {
            val _tmp_15: String?
            if (_cursor.isNull(_cursorIndexOfRegions)) {
                _tmp_15 = null
            } else {
                _tmp_15 = _cursor.getString(_cursorIndexOfRegions)
            }
            _item.regions = ListAdapters.fromCsv(_tmp_15)
        }
        // The entity is returned even when no column matched, in which case every property keeps
        // its default.
        return _item
    }

    /**
     * Deletes every row in the table with a single statement. deleteAll is the only caller shown.
     */
    class ClearAllStatement(database: RoomDatabase) :
        SharedSQLiteStatement(database) {
        public override fun createQuery(): String {
            // There is no WHERE clause, so every row goes and nothing else constrains the delete.
            val _query: String = "DELETE FROM CHANNEL_DATA"
            return _query
        }
    }
}
