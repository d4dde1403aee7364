/*
 * Keeps reta events as rows in a Room database and tracks their send status. It rebuilds the
 * database when a write fails or when the oldest row is over an hour old. Each write goes through
 * runDbOperation, which returns true when the operation failed. That result is kept in dbHealthy
 * and decides which recovery or error callbacks fire and whether addEvent runs its age checks.
 * Construction deletes a legacy database file and resets stale rows to NEW. recreateDatabase may
 * later swap in a new database object.
 */
package com.symerex.client.reta.android.store

import android.content.Context
import android.database.sqlite.SQLiteDatabaseCorruptException
import app.errorcodes.RetaErrorCodes
import com.symerex.client.reta.android.database.RetaRoomDatabase
import com.symerex.client.reta.error.RetaOperation
import reta.logging.RetaLogger
import reta.store.RetaEventStore

class RoomEventStore(
  private var database: RetaRoomDatabase,
  private val logger: RetaLogger?,
  private val context: Context?,
  private val key: String,
  private val maxSendRetry: Int,
  private val errorCallback: (code: Int, level: Int, modeAvailable: Int, message: String) -> Unit
) : RetaEventStore {

  /**
   * Holds the last result of runDbOperation, so true means the most recent write failed.
   * runDbOperation reads it to send the recovery callback once, and to report only the first
   * failure of a failing run.
   */
  @Volatile
  private var dbHealthy: Boolean = false
  /**
   * Starting at 0 means the first empty-table check in addEvent already counts as over an hour
   * since recreation.
   */
  @Volatile
  private var lastRecreateTime: Long = 0         //on Re-creation only

  init {
    //We are deleting the old database  and don't need the older tables
    synchronized(this) {
      if (context != null) {
        try {
          // This name differs from the one the factory builds, so the current database file is not
          // touched here.
          deleteDatabaseFile(context, "reta-room-db")
        } catch (ex: Exception) {
          ex.printStackTrace()
          reportError(RetaOperation.OLD_DB_DELETE, ex)
        }
      }
    }
    // Events last touched more than maxSendRetry minutes ago are marked NEW.
    updateStatus(maxSendRetry)
  }

  override val pendingCount: Int
    /**
     * Counts rows of every status, unlike storedCount, which counts only NEW rows.
     */
    @Synchronized get() {
      return database.eventDao().countAll()
    }

  override fun loadBatch(limit: Int): MutableList<RetaDatabaseEvent> {
    // A null DAO result becomes an empty list. Only rows with status NEW are returned.
    return database.eventDao().getByStatus(limit, EventStatus.NEW.value)?.toMutableList() ?: ArrayList()
  }

  override fun clear() {
    try {
      // Failures are only logged and never reach the caller.
      database.eventDao().clearAll()
    } catch (e: Exception) {
      logger?.errorMessage("RetaSDK", e.toString())
    }
  }

  /** The event logger stores events through this: the event is added, and true means it is held. */
  override fun containsEvent(retaEventId: String): Boolean = addEvent(retaEventId)

  @Synchronized
  fun addEvent(event: String): Boolean {
    // An id of 0 lets Room auto-generate the primary key.
    val retaDatabaseEvent = RetaDatabaseEvent(event, EventStatus.NEW.value, System.currentTimeMillis(), 0)
    dbHealthy = runDbOperation(RetaOperation.INSERT, retaDatabaseEvent, isUpdate = false) { database.eventDao().insert(retaDatabaseEvent).toInt() }
    if (dbHealthy) {
      try {
        var validateDbHealth = false
        // One hour is 3,600,000 ms. The database is rebuilt when the table is empty and the last
        // rebuild is that old, or when the oldest stored event is that old.
        if (pendingCount == 0) {
          val retaMins = System.currentTimeMillis() - lastRecreateTime
          if (retaMins >= 60 * 60000L) {
            validateDbHealth = true
          }
        }
        if (!validateDbHealth) {
          val oldestEvent: RetaDatabaseEvent? = try {
            database.eventDao().getOldestEvent()
          } catch (e: Exception) {
            e.printStackTrace(); null
          }
          if (oldestEvent != null) {
            val retaMins = System.currentTimeMillis() - oldestEvent.timestamp
            if (retaMins >= 60 * 60000L) {
              validateDbHealth = true
            }
          }
        }
        if (validateDbHealth) {
          recreateDatabase()
        }
      } catch (ex: Exception) {
        ex.printStackTrace()
        recreateDatabase()
      }
    }
    return dbHealthy
  }

  override val storedCount: Int
    @Synchronized get() {
      return database.eventDao().countByStatus(EventStatus.NEW.value)
    }

  @Synchronized
  override fun updateStatus(operation: RetaOperation, events: List<RetaDatabaseEvent>, status: EventStatus): Boolean {
    // Each event is stamped and updated in turn. The loop stops at the first event whose operation
    // returns true (failed), leaving later events untouched. An empty list returns dbHealthy
    // unchanged.
    events.forEach {
      it.status = status.value
      it.timestamp = System.currentTimeMillis()
      dbHealthy = runDbOperation(operation, it, isUpdate = true) { database.eventDao().updateSendEvents(it) }
      if (dbHealthy) return dbHealthy
    }
    return dbHealthy
  }

  private fun updateStatus(retryMinutes: Int) {
    val status = EventStatus.NEW
    synchronized(this) {
      // Example: with retryMinutes 5, the cutoff is 300,000 ms before now. The Int is multiplied
      // by a Long, so the product cannot overflow an Int.
      val newTime = System.currentTimeMillis() - retryMinutes * 60000L
      try {
        database.eventDao().updateStatusOlderThan(newTime, status.value)
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
    }
  }

  @Synchronized
  override fun removeEvents(operation: RetaOperation, events: List<RetaDatabaseEvent>): Boolean {
    events.forEach {
      // Same loop rule as updateStatus: the first failing event ends the pass.
      dbHealthy = runDbOperation(operation, it, isUpdate = true) { database.eventDao().updateDataBase(it.retaEventId) }
      if (dbHealthy) return dbHealthy
    }
    return dbHealthy
  }

  ////// UTILITY ////

  private fun recreateDatabase() {
    try {
      // Without a context nothing is closed or rebuilt.
      if( context != null ) {
        logger?.errorMessage("RetaSDK", "Deleting DataBase and recreating instance of DB ")
        database.close()
        deleteDatabaseFile(context , "reta-room-database")
        // Set before create, so the one-hour check in addEvent restarts from this rebuild.
        lastRecreateTime = System.currentTimeMillis()
        database = RetaRoomDatabase.Factory.create(context, key)
      }
    } catch (ex: Exception) {
      logger?.errorMessage("RetaSDK", "Failed to recreate Database")
      reportError(RetaOperation.CORRUPTED_DB_DELETE, ex)
    }
  }

  @Synchronized
  private fun deleteDatabaseFile(context: Context, dbName: String) {
    context.deleteDatabase(dbName)
  }

  private fun runDbOperation(
    operation: RetaOperation, dbEvent: RetaDatabaseEvent, isUpdate: Boolean,
    dbOperation: () -> Int
  ): Boolean {
    var dbCorruptException = false
    try {
      val recordsInvolved = dbOperation.invoke()
      if (isUpdate) {     // Update , Delete
        // A -1 result counts as failure only if the row still exists. A missing row is treated as
        // already gone.
        if (recordsInvolved == -1) {        //If delete / update fails and Event exists then throw exception else don't bother
          if (database.eventDao().findEventByID(dbEvent.retaEventId) != null) {
            throw SQLiteDatabaseCorruptException("Failed to update/delete the event from DB")
          }
        }
      } else {    // Insert or create
        dbCorruptException = recordsInvolved == -1
      }
      // Here dbHealthy still holds the previous result, so the recovery callback fires when a
      // failed write is followed by one that succeeds.
      if (dbHealthy && !dbCorruptException) {
        errorCallback.invoke(RetaErrorCodes.OPERATION_CODES[RetaOperation.RECOVERED_FROM_LAST_DB_FAILURE]?.toInt() ?: 0, 0, -1, "Reta Database is recovered SuccessFully !!")
      }
    } catch (ex: Exception) {
      logger?.debug("RetaSDK", "Exception in Database: $ex")
      ex.printStackTrace()
      dbCorruptException = true
      // Reports once per run of failures. After that the caller keeps dbHealthy true until an
      // operation succeeds.
      if (!dbHealthy) {     //will report only once
        dbHealthy = true
        reportError(operation, ex)
      }
    }
    return dbCorruptException
  }

  private fun reportError(operation: RetaOperation, ex: Exception) {
    val opCode = RetaErrorCodes.OPERATION_CODES[operation]?.toInt() ?: 0
    // The flow code is looked up by the exception's simple class name and falls back to 0 when it
    // is not mapped.
    val flowCode = RetaErrorCodes.SQL_EXCEPTION_CODES[ex::class.java.simpleName]?.toInt() ?: 0
    errorCallback.invoke(opCode, flowCode, -1, "Reta DataBase Exception :: ${ex::class.java.name} :: ${ex.message ?: ""}")
  }

}
