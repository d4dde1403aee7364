/*
 * Sorts each watch next cursor row into the caller's collections, reading column 0 as the program
 * id, 1 as the internal provider id and 2 as an int flag. A row with a positive flag is kept in
 * programs under its provider id if that id is in idsToKeep; otherwise it is queued for deletion.
 * Every other row goes to hiddenProgramIds and is also kept in programs.
 */
package com.symerex.client.connect.tv.android

import android.database.Cursor
import androidx.tvprovider.media.tv.WatchNextProgram

/**
 * A simple reader for populating a map of programs given a cursor row of column data
 */
internal class ExistingProgramsReader constructor(
        private val hiddenProgramIds: MutableList<Long>,
        private val programs: MutableMap<String, WatchNextProgram>,
        private val idsToKeep: Set<String>,
        private val programIdsToDelete: MutableList<Long>)
    : (Cursor) -> Unit {

    override fun invoke(cursor: Cursor) {
        val programId = cursor.getLong(0)
        val internalProviderUniqueId = cursor.getString(1)
        val internalProviderIdColVal = cursor.getInt(2)

        if (internalProviderIdColVal > 0) {
            if (internalProviderUniqueId in idsToKeep) {
                programs[internalProviderUniqueId] = WatchNextProgram.fromCursor(cursor)
            } else {
                programIdsToDelete.add(programId)
            }
        } else {
            hiddenProgramIds.add(programId)
            programs[internalProviderUniqueId] = WatchNextProgram.fromCursor(cursor)
        }
    }
}
