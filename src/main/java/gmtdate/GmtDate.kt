/*
 * Holds one moment in GMT both as calendar fields and as epoch milliseconds, as built by
 * toGmtDate. Ordering uses the timestamp alone, while equality and hashing use every field, so two
 * dates are ordered by instant but are equal only when all parts agree. Loading the class runs
 * toGmtDate once through the companion.
 */
package gmtdate

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay

/**
 * A date-time object for GMT time zone.
 */
class GmtDate(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,
    val dayOfWeek: WeekDay,
    val dayOfMonth: Int,
    val dayOfYear: Int,
    val month: Month,
    val year: Int,

    /**
     * Time in milliseconds from unix epoch (1970 Jan 1st)
     */
    val timestamp: Long
) : Comparable<GmtDate> {
    override fun compareTo(other: GmtDate): Int = timestamp.compareTo(other.timestamp)
    override fun equals(other: Any?): Boolean =
        other === this || other is GmtDate && seconds == other.seconds && minutes == other.minutes &&
                hours == other.hours && dayOfWeek == other.dayOfWeek && dayOfMonth == other.dayOfMonth &&
                dayOfYear == other.dayOfYear && month == other.month && year == other.year &&
                timestamp == other.timestamp

    /**
     * Folds each field into the running value with the usual multiply-by-31 step, in the same
     * field order that equals checks.
     */
    override fun hashCode(): Int {
        var hc = seconds
        hc = hc * 31 + minutes
        hc = hc * 31 + hours
        hc = hc * 31 + dayOfWeek.hashCode()
        hc = hc * 31 + dayOfMonth
        hc = hc * 31 + dayOfYear
        hc = hc * 31 + month.hashCode()
        hc = hc * 31 + year
        // XORs the high 32 bits of the timestamp into the low ones before truncating to Int, so
        // both halves affect the hash.
        hc = hc * 31 + (timestamp xor (timestamp ushr 32)).toInt()
        return hc
    }

    override fun toString(): String = "GMTDate(" +
            "seconds=$seconds, minutes=$minutes, hours=$hours, dayOfWeek=$dayOfWeek, dayOfMonth=$dayOfMonth, " +
            "dayOfYear=$dayOfYear, month=$month, year=$year, timestamp=$timestamp" +
            ")"

    companion object {
        init {
            // Builds the epoch date when the class is loaded; the result is not kept.
            toGmtDate(0L)
        }
    }
}
