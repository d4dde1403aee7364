/*
 * Converts an optional epoch-millisecond value into a GmtDate by reading each field from a GMT
 * Calendar with the root locale. With null, the calendar keeps the current time.
 */
package gmtdate

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal val GMT_ZONE = TimeZone.getTimeZone("GMT")

/**
 * Represents date/time in GMT time zone
 *
 * @param timestamp is a time in milliseconds from unix epoch, or `null` for current date/time
 */
fun toGmtDate(timestamp: Long?): GmtDate {
    val cal = Calendar.getInstance(GMT_ZONE, Locale.ROOT)
    if (timestamp != null) cal.timeInMillis = timestamp

    // GMT has no zone or daylight offset, so this sum is zero and the stored timestamp equals the
    // calendar's millis.
    val offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)
    val seconds = cal.get(Calendar.SECOND)
    val minutes = cal.get(Calendar.MINUTE)
    val hours = cal.get(Calendar.HOUR_OF_DAY)
    // Shifts Calendar's Sunday-first numbering to a Monday-first index: Monday (2) gives 0, and
    // Sunday (1) gives (1+7-2)%7 = 6.
    val dayOfWeekIndex = (cal.get(Calendar.DAY_OF_WEEK) + 7 - Calendar.MONDAY) % 7
    val dayOfWeek = WeekDay.values()[dayOfWeekIndex]
    val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
    val dayOfYear = cal.get(Calendar.DAY_OF_YEAR)
    // Calendar months are zero-based, so January (0) indexes the first Month entry directly.
    val month = Month.values()[cal.get(Calendar.MONTH)]
    val year = cal.get(Calendar.YEAR)

    return GmtDate(
        seconds, minutes, hours, dayOfWeek, dayOfMonth, dayOfYear, month, year,
        cal.timeInMillis + offset
    )
}
