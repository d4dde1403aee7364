package com.symerex.client.util

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Time helpers. "now" is the server-corrected clock of [ServerClock]; times are epoch seconds
 * unless a name says milliseconds.
 */
object TimeUtils {
    @JvmField val TAG = "TimeUtils"
    const val DEFAULT_DATE_FORMAT = "MM/dd/yyyy"
    /** Pattern of the on-screen clock. */
    @JvmField val clockFormat = "h:mm a"
    private const val SLOT_MINUTES = 30
    private const val DAY_MILLIS = 24 * 3600 * 1000L

    @Volatile private var locale: Locale = Locale.getDefault()

    // Milliseconds
    @JvmStatic fun currentTimeMillis(): Long = ServerClock.getInstance().currentTimeMillis()
    @JvmStatic fun getCurrentTimeMillis(): Long = currentTimeMillis()
    @JvmStatic fun currentTimeMs(): Long = currentTimeMillis()
    @JvmStatic fun nowMillis(): Long = currentTimeMillis()
    @JvmStatic fun currentUnixTimeMillis(): Long = currentTimeMillis()
    @JvmStatic fun getElapsedTime(): Long = SystemClock.elapsedRealtime()
    @JvmStatic fun uptimeMillis(): Long = SystemClock.uptimeMillis()

    // Seconds
    @JvmStatic fun now(): Long = currentTimeMillis() / 1000
    @JvmStatic fun currentTime(): Long = now()
    @JvmStatic fun getCurrentTime(): Long = now()
    @JvmStatic fun currentTimeSeconds(): Long = now()
    @JvmStatic fun currentTimeSecs(): Long = now()
    @JvmStatic fun nowSeconds(): Long = now()
    @JvmStatic fun nowSecs(): Long = now()
    @JvmStatic fun nowInSeconds(): Long = now()
    @JvmStatic fun currentEpochTime(): Long = now()
    @JvmStatic fun currentTimestamp(): Long = now()
    @JvmStatic fun getServerTime(): Long = now()
    @JvmStatic fun epgTime(): Long = now()
    /** Now plus the given minutes. */
    @JvmStatic fun timeFromNow(minutes: Int): Long = now() + minutes * 60L

    /** The time rounded down to a multiple of the given minutes. */
    @JvmStatic fun roundDownToMinutes(minutes: Int, timeSecs: Long): Long = timeSecs - Math.floorMod(timeSecs, minutes * 60L)
    @JvmStatic fun floorToMinutes(minutes: Int, timeSecs: Long): Long = roundDownToMinutes(minutes, timeSecs)
    @JvmStatic fun roundDown(minutes: Int, timeSecs: Long): Long = roundDownToMinutes(minutes, timeSecs)
    @JvmStatic fun roundToMinutes(minutes: Int, timeSecs: Long): Long = roundDownToMinutes(minutes, timeSecs)
    @JvmStatic fun alignTime(minutes: Int, timeSecs: Long): Long = roundDownToMinutes(minutes, timeSecs)
    @JvmStatic fun alignToInterval(minutes: Int, timeSecs: Long): Long = roundDownToMinutes(minutes, timeSecs)
    @JvmStatic fun alignToMinutes(minutes: Int, timeSecs: Long): Long = roundDownToMinutes(minutes, timeSecs)
    /** The time rounded down to the start of its EPG slot (30 minutes). */
    @JvmStatic fun alignToSlot(timeSecs: Long): Long = roundDownToMinutes(SLOT_MINUTES, timeSecs)
    /** Now, rounded down to a multiple of the given minutes. */
    @JvmStatic fun alignedToMinutes(minutes: Int): Long = roundDownToMinutes(minutes, now())
    @JvmStatic fun currentTimeRounded(minutes: Int): Long = alignedToMinutes(minutes)
    @JvmStatic fun getRoundedTimeSeconds(minutes: Int): Long = alignedToMinutes(minutes)
    @JvmStatic fun offsetTime(minutes: Int): Long = alignedToMinutes(minutes)
    @JvmStatic fun timeOffset(minutes: Int): Long = alignedToMinutes(minutes)
    /** Seconds left until the next EPG slot starts. */
    @JvmStatic fun secondsUntilNextSlot(): Long = alignToSlot(now()) + SLOT_MINUTES * 60L - now()
    @JvmStatic fun getInitialRefreshDelay(): Long = secondsUntilNextSlot()
    /** Start of today (local time) in seconds. */
    @JvmStatic fun getToday(): Long = getStartOfDay(Date(currentTimeMillis())).timeInMillis / 1000

    /** True when timestamp plus duration (both seconds) is not after now. */
    @JvmStatic fun isExpired(timestampSecs: Long, durationSecs: Long): Boolean = timestampSecs + durationSecs <= now()
    @JvmStatic fun isExpired(timestampSecs: Long, durationSecs: Int): Boolean = isExpired(timestampSecs, durationSecs.toLong())
    /** Whole days from now until the given time in milliseconds. */
    @JvmStatic fun daysUntil(timeMillis: Long): Long = (timeMillis - currentTimeMillis()) / DAY_MILLIS
    @JvmStatic fun daysFromNow(timeMillis: Long): Long = daysUntil(timeMillis)

    @JvmStatic fun toCalendar(timeMillis: Long): Calendar = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
    @JvmStatic fun getStartOfDay(date: Date): Calendar = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    @JvmStatic fun isSameDay(a: Calendar?, b: Calendar?): Boolean = a != null && b != null &&
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    @JvmStatic fun getTimeZone(): String = TimeZone.getDefault().id
    @JvmStatic fun getTimeZoneId(): String = getTimeZone()
    @JvmStatic fun timezoneId(): String = getTimeZone()
    /** The device's offset from GMT as "+hh:mm" or "-hh:mm". */
    @JvmStatic fun getCurrentTimeZoneOffsetFromGMT(): String {
        val offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        val abs = Math.abs(offsetMinutes)
        return String.format(Locale.US, "%s%02d:%02d", if (offsetMinutes < 0) "-" else "+", abs / 60, abs % 60)
    }
    @JvmStatic fun getUtcOffset(): String = getCurrentTimeZoneOffsetFromGMT()

    /** Formats later use the device's current locale. */
    @JvmStatic fun refreshLocale() {
        locale = Locale.getDefault()
    }

    @JvmStatic fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, locale).format(date)
    @JvmStatic fun formatDate(pattern: String, date: Date): String = format(pattern, date)
    @JvmStatic fun formatDate(timeMillis: Long, pattern: String): String = format(pattern, Date(timeMillis))
    @JvmStatic fun formatTimestamp(timeMillis: Long, pattern: String): String = format(pattern, Date(timeMillis))
    @JvmStatic fun formatTime(timeMillis: Long, pattern: String): String = format(pattern, Date(timeMillis))
    @JvmStatic fun formatTime(timeMillis: Long): String = format("h:mm a", Date(timeMillis))
    @JvmStatic fun formatTime(date: Date, showAmPm: Boolean): String = format(if (showAmPm) "h:mm a" else "h:mm", date)
    /** Elapsed seconds as "m:ss", or "h:mm:ss" from one hour on. */
    @JvmStatic fun formatTime(elapsedSecs: Int): String {
        val h = elapsedSecs / 3600
        val m = elapsedSecs / 60 % 60
        val s = elapsedSecs % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }
    @JvmStatic fun formatDateInTimeZone(pattern: String, date: Date, zone: TimeZone): String =
        SimpleDateFormat(pattern, locale).apply { timeZone = zone }.format(date)
    @JvmStatic fun formatDateInZone(pattern: String, date: Date, zone: TimeZone): String = formatDateInTimeZone(pattern, date, zone)

    /**
     * "start - end" times; with the date flag (16, as in DateUtils.FORMAT_SHOW_DATE) the start
     * date goes first.
     */
    @JvmStatic fun formatRange(startMillis: Long, flags: Int, endMillis: Long): String {
        val range = formatTime(startMillis) + " - " + formatTime(endMillis)
        return if (flags and 16 != 0) formatDate(startMillis, "MMM d") + " " + range else range
    }
    @JvmStatic fun formatTimeRange(startMillis: Long, flags: Int, endMillis: Long): String = formatRange(startMillis, flags, endMillis)

    /** A duration in seconds as hours and minutes, e.g. "2h 30m", or "45m". */
    @JvmStatic fun formatDuration(durationSecs: Long): String {
        val h = durationSecs / 3600
        val m = durationSecs / 60 % 60
        return if (h > 0) (if (m > 0) "${h}h ${m}m" else "${h}h") else "${m}m"
    }
}
