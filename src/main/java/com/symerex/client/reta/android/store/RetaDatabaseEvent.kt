package com.symerex.client.reta.android.store

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
  tableName = "reta_event",
  indices = [
    Index(
      name = "IDX_EVENT_STATUS",
      value = ["status"],
      unique = false
    )
  ]
)
class RetaDatabaseEvent(
  @JvmField
  val retaEvent: String,
  @JvmField
  var status: String,
  @JvmField
  var timestamp: Long,
  @PrimaryKey(autoGenerate = true)
  @JvmField
  val retaEventId: Int
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is RetaDatabaseEvent) return false
    // The id is compared first. Two rows with the same content but different ids are unequal.
    if (retaEventId != other.retaEventId) return false
    if (retaEvent != other.retaEvent) return false
    if (status != other.status) return false
    return timestamp == other.timestamp
  }

  override fun hashCode(): Int {
    var result = retaEventId
    result = 31 * result + retaEvent.hashCode()
    result = 31 * result + status.hashCode()
    // Folds the 64-bit timestamp into 32 bits by xoring its high half into its low half, the same
    // result as Long.hashCode.
    result = 31 * result + (timestamp xor (timestamp ushr 32)).toInt()
    return result
  }

  override fun toString(): String {
    return "RetaDataBaseEvent(retaEventId=$retaEventId, retaEvent=$retaEvent, status=$status, timestamp=$timestamp)"
  }
}
