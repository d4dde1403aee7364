/*
 * Implements ProgramDao directly on a RoomDatabase, turning each DAO call into bound SQL against
 * LITE_PROGRAM_DATA. The init block builds one insertion adapter and two reusable delete
 * statements, which the write methods acquire and release around a transaction. Reads take a
 * pooled RoomSQLiteQuery, bind arguments by 1-based index, and map each cursor row to a new
 * RoomProgramData through column indexes looked up by name. The insert's bind order and the column
 * names read back must stay in step with the table's twelve columns, since both sides address the
 * same names.
 */
package app.channel

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import app.epg.RoomProgramData

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class ProgramDaoImpl(
  public val __db: RoomDatabase,
) : ProgramDao {
  /**
   * Writes RoomProgramData rows with INSERT OR REPLACE; insertList and insertItems both use it.
   */
  public val __insertionAdapterOfRoomProgramData: EntityInsertionAdapter<RoomProgramData>

  /**
   * Reusable compiled statement for deleteAll; it is acquired before use and released afterwards
   * in a finally block.
   */
  public val __preparedStmtOfDeleteAll: SharedSQLiteStatement

  /**
   * Reusable compiled statement for deleteByBatchId, whose single ? is rebound on every call.
   */
  public val __preparedStmtOfDeleteByBatchId: SharedSQLiteStatement

  /**
   * Builds the adapter and statements once per DAO instance; their SQL comes from createQuery when
   * Room first needs each statement.
   */
  init {
    this.__insertionAdapterOfRoomProgramData = object : EntityInsertionAdapter<RoomProgramData>(__db) {
      // OR REPLACE removes any row that clashes on a unique key before inserting, matching
      // BaseDao's REPLACE strategy. nullif(?, 0) turns a bound 0 in the first slot into NULL.
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `lite_program_data` (`_id`,`batchId`,`id`,`name`,`startTime`,`endTime`,`channelId`,`isRepeat`,`seriesId`,`seriesName`,`subcategory`,`programIdWithBatchId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Fills the twelve placeholders in column order, with lastUpdated going to `_id` and
      // isRepeat as 1 or 0. Each nullable String is either bound or set to NULL, since bindString
      // takes no null.
      override fun bind(statement: SupportSQLiteStatement, entity: RoomProgramData) {
        // A lastUpdated of 0 therefore reaches the table as NULL through nullif, while 42 is
        // stored as given.
        statement.bindLong(1, entity.lastUpdated)
        val _tmpBatchId: String? = entity.batchId
        if (_tmpBatchId == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpBatchId)
        }
        val _tmpProgramId: String? = entity.programId
        if (_tmpProgramId == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, _tmpProgramId)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, _tmpName)
        }
        statement.bindLong(5, entity.startTime)
        statement.bindLong(6, entity.endTime)
        val _tmpChannelId: String? = entity.channelId
        if (_tmpChannelId == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, _tmpChannelId)
        }
        // True is stored as 1 and false as 0; the readers below treat any nonzero value as true.
        val _tmp: Int = if (entity.isRepeat) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        val _tmpSeriesId: String? = entity.seriesId
        if (_tmpSeriesId == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpSeriesId)
        }
        val _tmpSeriesName: String? = entity.seriesName
        if (_tmpSeriesName == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmpSeriesName)
        }
        val _tmpSubcategory: String? = entity.subcategory
        if (_tmpSubcategory == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, _tmpSubcategory)
        }
        val _tmpProgramIdWithBatchId: String? = entity.programIdWithBatchId
        if (_tmpProgramIdWithBatchId == null) {
          statement.bindNull(12)
        } else {
          statement.bindString(12, _tmpProgramIdWithBatchId)
        }
      }
    }
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM LITE_PROGRAM_DATA"
        return _query
      }
    }
    this.__preparedStmtOfDeleteByBatchId = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM LITE_PROGRAM_DATA WHERE batchId = ?"
        return _query
      }
    }
  }

  /**
   * Inserts all items in one transaction, so if any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the whole list.
   */
  public override fun insertList(items: List<RoomProgramData>) {
    // Room's guard against running this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfRoomProgramData.insert(items)
      __db.setTransactionSuccessful()
    } finally {
      // Runs on success and on failure, so the transaction opened above is always closed.
      __db.endTransaction()
    }
  }

  /**
   * Same as insertList for a vararg array; calling it with no items begins and commits an empty
   * transaction.
   */
  public override fun insertItems(vararg items: RoomProgramData) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfRoomProgramData.insert(items)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteList(items: List<RoomProgramData>) {
    throw UnsupportedOperationException()
  }

  /**
   * Returns the number of rows removed as reported by executeUpdateDelete, which is 0 when the
   * table was already empty.
   */
  public override fun deleteAll(): Int {
    __db.assertNotSuspendingTransaction()
    // The statement is acquired before the outer try, so the outer finally releases only a
    // statement that was handed out. The transaction sits inside, so it ends before the statement
    // goes back.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
    try {
      __db.beginTransaction()
      try {
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt)
    }
  }

  /**
   * Deletes every program of one batch and returns that count; an unknown batchId deletes nothing
   * and returns 0.
   */
  public override fun deleteByBatchId(batchId: String): Int {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteByBatchId.acquire()
    var _argIndex: Int = 1
    // The statement is shared, so each call rebinds its argument before executing.
    _stmt.bindString(_argIndex, batchId)
    try {
      __db.beginTransaction()
      try {
        val _result: Int = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
        return _result
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteByBatchId.release(_stmt)
    }
  }

  /**
   * Reads all programs of a batch in cursor order, creating one new RoomProgramData per row; no
   * match gives an empty list.
   */
  public override fun getProgramsByBatchId(batchId: String): ArrayList<RoomProgramData> {
    val _sql: String = "SELECT * FROM LITE_PROGRAM_DATA WHERE batchId=?"
    // Takes a pooled query object sized for one argument, which must not be used after the release
    // in the finally block.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, batchId)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = __db.query(_statement)
    try {
      // Column positions are looked up once by name before the loop, and a missing column throws
      // rather than filling the wrong field. The `_id` column fills lastUpdated.
      val _cursorIndexOfLastUpdated: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _cursorIndexOfBatchId: Int = getColumnIndexOrThrow(_cursor, "batchId")
      val _cursorIndexOfProgramId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfStartTime: Int = getColumnIndexOrThrow(_cursor, "startTime")
      val _cursorIndexOfEndTime: Int = getColumnIndexOrThrow(_cursor, "endTime")
      val _cursorIndexOfChannelId: Int = getColumnIndexOrThrow(_cursor, "channelId")
      val _cursorIndexOfIsRepeat: Int = getColumnIndexOrThrow(_cursor, "isRepeat")
      val _cursorIndexOfSeriesId: Int = getColumnIndexOrThrow(_cursor, "seriesId")
      val _cursorIndexOfSeriesName: Int = getColumnIndexOrThrow(_cursor, "seriesName")
      val _cursorIndexOfSubcategory: Int = getColumnIndexOrThrow(_cursor, "subcategory")
      val _cursorIndexOfProgramIdWithBatchId: Int = getColumnIndexOrThrow(_cursor,
          "programIdWithBatchId")
      // Capacity is preset to the row count, so adding rows does not regrow the list.
      val _result: ArrayList<RoomProgramData> = ArrayList<RoomProgramData>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item: RoomProgramData
        _item = RoomProgramData()
        _item.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
        val _tmpBatchId: String?
        if (_cursor.isNull(_cursorIndexOfBatchId)) {
          _tmpBatchId = null
        } else {
          _tmpBatchId = _cursor.getString(_cursorIndexOfBatchId)
        }
        _item.batchId = _tmpBatchId
        val _tmpProgramId: String
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
        _item.programId = _tmpProgramId
        val _tmpName: String
        _tmpName = _cursor.getString(_cursorIndexOfName)
        _item.name = _tmpName
        _item.startTime = _cursor.getLong(_cursorIndexOfStartTime)
        _item.endTime = _cursor.getLong(_cursorIndexOfEndTime)
        val _tmpChannelId: String
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId)
        _item.channelId = _tmpChannelId
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsRepeat)
        _item.isRepeat = _tmp != 0
        val _tmpSeriesId: String
        _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId)
        _item.seriesId = _tmpSeriesId
        val _tmpSeriesName: String
        _tmpSeriesName = _cursor.getString(_cursorIndexOfSeriesName)
        _item.seriesName = _tmpSeriesName
        val _tmpSubcategory: String
        _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory)
        _item.subcategory = _tmpSubcategory
        val _tmpProgramIdWithBatchId: String
        _tmpProgramIdWithBatchId = _cursor.getString(_cursorIndexOfProgramIdWithBatchId)
        _item.programIdWithBatchId = _tmpProgramIdWithBatchId
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed before the query object returns to the pool, both on normal return
      // and on exceptions.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * The IN list is built at run time because its length follows channelIds. With three ids the SQL
   * ends in IN (?,?,?) and takes five arguments.
   */
  public override fun getProgramsInChannels(
    channelIds: List<String>,
    startTime: Long,
    endTime: Long,
  ): ArrayList<RoomProgramData> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM LITE_PROGRAM_DATA WHERE startTime <= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND endTime >= ")
    _stringBuilder.append("?")
    _stringBuilder.append(" AND channelId IN (")
    val _inputSize: Int = channelIds.size
    androidx.room.util.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 2 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // Parameters bind in the order they appear in the SQL, so endTime comes first because the
    // first ? is compared with the startTime column. With startTime=100, endTime=200 and ids a, b,
    // c: slot 1 is 200, slot 2 is 100, and slots 3 to 5 are a, b, c.
    _statement.bindLong(_argIndex, endTime)
    _argIndex = 2
    _statement.bindLong(_argIndex, startTime)
    _argIndex = 3
    // Channel ids fill slots from 3 onward, one per id, and a null entry is bound as SQL NULL.
    for (_item: String? in channelIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = __db.query(_statement)
    try {
      val _cursorIndexOfLastUpdated: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _cursorIndexOfBatchId: Int = getColumnIndexOrThrow(_cursor, "batchId")
      val _cursorIndexOfProgramId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfStartTime: Int = getColumnIndexOrThrow(_cursor, "startTime")
      val _cursorIndexOfEndTime: Int = getColumnIndexOrThrow(_cursor, "endTime")
      val _cursorIndexOfChannelId: Int = getColumnIndexOrThrow(_cursor, "channelId")
      val _cursorIndexOfIsRepeat: Int = getColumnIndexOrThrow(_cursor, "isRepeat")
      val _cursorIndexOfSeriesId: Int = getColumnIndexOrThrow(_cursor, "seriesId")
      val _cursorIndexOfSeriesName: Int = getColumnIndexOrThrow(_cursor, "seriesName")
      val _cursorIndexOfSubcategory: Int = getColumnIndexOrThrow(_cursor, "subcategory")
      val _cursorIndexOfProgramIdWithBatchId: Int = getColumnIndexOrThrow(_cursor,
          "programIdWithBatchId")
      val _result: ArrayList<RoomProgramData> = ArrayList<RoomProgramData>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _item_1: RoomProgramData
        _item_1 = RoomProgramData()
        _item_1.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
        val _tmpBatchId: String?
        if (_cursor.isNull(_cursorIndexOfBatchId)) {
          _tmpBatchId = null
        } else {
          _tmpBatchId = _cursor.getString(_cursorIndexOfBatchId)
        }
        _item_1.batchId = _tmpBatchId
        val _tmpProgramId: String
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
        _item_1.programId = _tmpProgramId
        val _tmpName: String
        _tmpName = _cursor.getString(_cursorIndexOfName)
        _item_1.name = _tmpName
        _item_1.startTime = _cursor.getLong(_cursorIndexOfStartTime)
        _item_1.endTime = _cursor.getLong(_cursorIndexOfEndTime)
        val _tmpChannelId: String
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId)
        _item_1.channelId = _tmpChannelId
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsRepeat)
        _item_1.isRepeat = _tmp != 0
        val _tmpSeriesId: String
        _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId)
        _item_1.seriesId = _tmpSeriesId
        val _tmpSeriesName: String
        _tmpSeriesName = _cursor.getString(_cursorIndexOfSeriesName)
        _item_1.seriesName = _tmpSeriesName
        val _tmpSubcategory: String
        _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory)
        _item_1.subcategory = _tmpSubcategory
        val _tmpProgramIdWithBatchId: String
        _tmpProgramIdWithBatchId = _cursor.getString(_cursorIndexOfProgramIdWithBatchId)
        _item_1.programIdWithBatchId = _tmpProgramIdWithBatchId
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Deletes the programs of every listed batch in one statement and returns the total rows
   * removed. With ids x and y the SQL ends in IN (?,?), and x and y bind to slots 1 and 2.
   */
  public override fun deleteByBatchIds(batchIds: List<String>): Int {
    __db.assertNotSuspendingTransaction()
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM LITE_PROGRAM_DATA WHERE batchId IN (")
    val _inputSize: Int = batchIds.size
    androidx.room.util.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Compiled on each call because the placeholder count varies, unlike the shared statements
    // used by deleteAll and deleteByBatchId.
    val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
    var _argIndex: Int = 1
    for (_item: String? in batchIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    // The delete runs in its own transaction; an exception skips setTransactionSuccessful, so
    // endTransaction rolls it back.
    __db.beginTransaction()
    try {
      val _result: Int = _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns the first program on the channel whose start and end bracket time, or null when none
   * does.
   */
  public override fun getCurrentProgram(time: Long, channelId: String): RoomProgramData? {
    val _sql: String = "SELECT * FROM LITE_PROGRAM_DATA WHERE channelId = ? AND startTime <= ? AND endTime >= ? LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, channelId)
    _argIndex = 2
    // time is bound twice, to slot 2 for startTime <= ? and slot 3 for endTime >= ?, because each
    // placeholder needs its own binding even when the value is the same.
    _statement.bindLong(_argIndex, time)
    _argIndex = 3
    _statement.bindLong(_argIndex, time)
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = __db.query(_statement)
    try {
      val _cursorIndexOfLastUpdated: Int = getColumnIndexOrThrow(_cursor, "_id")
      val _cursorIndexOfBatchId: Int = getColumnIndexOrThrow(_cursor, "batchId")
      val _cursorIndexOfProgramId: Int = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
      val _cursorIndexOfStartTime: Int = getColumnIndexOrThrow(_cursor, "startTime")
      val _cursorIndexOfEndTime: Int = getColumnIndexOrThrow(_cursor, "endTime")
      val _cursorIndexOfChannelId: Int = getColumnIndexOrThrow(_cursor, "channelId")
      val _cursorIndexOfIsRepeat: Int = getColumnIndexOrThrow(_cursor, "isRepeat")
      val _cursorIndexOfSeriesId: Int = getColumnIndexOrThrow(_cursor, "seriesId")
      val _cursorIndexOfSeriesName: Int = getColumnIndexOrThrow(_cursor, "seriesName")
      val _cursorIndexOfSubcategory: Int = getColumnIndexOrThrow(_cursor, "subcategory")
      val _cursorIndexOfProgramIdWithBatchId: Int = getColumnIndexOrThrow(_cursor,
          "programIdWithBatchId")
      val _result: RoomProgramData?
      if (_cursor.moveToFirst()) {
        _result = RoomProgramData()
        _result.lastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated)
        val _tmpBatchId: String?
        if (_cursor.isNull(_cursorIndexOfBatchId)) {
          _tmpBatchId = null
        } else {
          _tmpBatchId = _cursor.getString(_cursorIndexOfBatchId)
        }
        _result.batchId = _tmpBatchId
        val _tmpProgramId: String
        _tmpProgramId = _cursor.getString(_cursorIndexOfProgramId)
        _result.programId = _tmpProgramId
        val _tmpName: String
        _tmpName = _cursor.getString(_cursorIndexOfName)
        _result.name = _tmpName
        _result.startTime = _cursor.getLong(_cursorIndexOfStartTime)
        _result.endTime = _cursor.getLong(_cursorIndexOfEndTime)
        val _tmpChannelId: String
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId)
        _result.channelId = _tmpChannelId
        val _tmp: Int
        _tmp = _cursor.getInt(_cursorIndexOfIsRepeat)
        _result.isRepeat = _tmp != 0
        val _tmpSeriesId: String
        _tmpSeriesId = _cursor.getString(_cursorIndexOfSeriesId)
        _result.seriesId = _tmpSeriesId
        val _tmpSeriesName: String
        _tmpSeriesName = _cursor.getString(_cursorIndexOfSeriesName)
        _result.seriesName = _tmpSeriesName
        val _tmpSubcategory: String
        _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory)
        _result.subcategory = _tmpSubcategory
        val _tmpProgramIdWithBatchId: String
        _tmpProgramIdWithBatchId = _cursor.getString(_cursorIndexOfProgramIdWithBatchId)
        _result.programIdWithBatchId = _tmpProgramIdWithBatchId
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
