/*
 * Declares the Room database that holds the reta event table and builds instances of it. A new
 * database object is built on each create call, under a lock on the class.
 */
package com.symerex.client.reta.android.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.symerex.client.reta.android.store.RetaDatabaseEvent
import com.symerex.client.reta.android.store.RetaEventDao

@Database(entities = [RetaDatabaseEvent::class], version = 1, exportSchema = false)
abstract class RetaRoomDatabase : RoomDatabase() {
  abstract fun eventDao(): RetaEventDao

  companion object Factory {
    fun create(context: Context, key: String): RetaRoomDatabase {
      synchronized(RetaRoomDatabase::class) {
        val dbName = "reta-room-database"
        // The builder gets the application context, so the database does not hold on to the
        // context passed in.
        val applicationContext: Context = context.applicationContext
        // Example: key "abc" gives "abc-reta-room-database". A blank key such as "" or "  " gives
        // the bare name.
        val roomName = if (key.isBlank()) dbName else "$key-$dbName"
        val databaseBuilder: Builder<RetaRoomDatabase> =
          Room.databaseBuilder(applicationContext, RetaRoomDatabase::class.java, roomName)
        // DAO calls are allowed on the main thread.
        databaseBuilder.allowMainThreadQueries()
        // On a schema version mismatch without a migration, Room drops and recreates the tables,
        // losing stored events.
        databaseBuilder.fallbackToDestructiveMigration()
        return databaseBuilder.build()
      }
    }
  }
}
