/*
 * Room DAO base for any entity: list and vararg inserts that replace conflicting rows, plus a list
 * delete.
 */
package app.channel

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList(items: List<T>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItems(vararg items: T)

    @Delete
    fun deleteList(items: List<T>)
}
