/*
 * Turns a ContentData item into one display string chosen by mType: duration, recording expiry,
 * release year, air time range, spoken language or original air date. call is the single entry
 * point through TokenTranslationMaps.TranslationFunction. It hands the item to one private getter,
 * and each getter reads whichever of vodData, programData, tile or sharedRef is present, in its
 * own priority order. Getters return an empty string or null when the needed field is missing, so
 * callers must accept both.
 */
package com.symerex.client.connect.core.util.metadata

import app.connect.component.ConnectComponentImpl
import app.localization.LanguageSupport
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataUtils
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.support.utils.TimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ContentMetadataFormatter(@JvmField val mType: Int) : TokenTranslationMaps.TranslationFunction {

    /**
     * Types 0 to 4 map to their own getters, and any other value, negative ones included, falls
     * through to the original air date. The cast throws when obj is null or not a ContentData.
     */
    override fun call(obj: Any?): Any? {
        when (mType) {
            0 -> return getDuration(obj as ContentData)
            1 -> return getRecordingData(obj as ContentData)
            2 -> return getReleaseYear(obj as ContentData)
            3 -> return getAirTime(obj as ContentData)
            4 -> return getLanguage(obj as ContentData)
            else -> return getDateDisplay(obj as ContentData)
        }
    }

    /**
     * The first non-null source wins, in the order vodData, programData, sharedRef, tile. A
     * vodData with a blank year yields "" and the other sources are not checked.
     */
    private fun getReleaseYear(data: ContentData): String? {
        var valToken: String? = ""
        if (data.vodData != null) {
            if (StringUtils.isNotEmpty(data.vodData.year)) {
                valToken = data.vodData.year
            }
        } else if (data.programData != null) {
            valToken = data.programData.year
        } else if (data.sharedRef != null) {
            valToken = data.sharedRef.year
        } else if (data.tile != null) {
            valToken = data.tile.year
        }

        return valToken
    }

    /**
     * Start and end are treated as seconds and scaled to milliseconds, so 1,700 s becomes
     * 1,700,000 ms. If either is 0, the range is unknown and an empty string is returned.
     */
    private fun getAirTime(data: ContentData): String? {
        val startTime = data.getStartTime()
        val endTime = data.getEndTime()

        return if (startTime == 0L || endTime == 0L) {
            ""
        } else TimeFormatter.formatTimeRange(
                startTime * 1000,
                endTime * 1000)

    }

    /**
     * Unlike getReleaseYear, tile is checked before sharedRef here. The sharedRef duration comes
     * from ContentDataUtils and is narrowed to Int. With no source at all the result is null
     * rather than a formatted zero.
     */
    private fun getDuration(data: ContentData): String? {
        var duration = 0

        if (data.vodData != null) {
            duration = data.vodData.duration

        } else if (data.programData != null) {
            duration = data.programData.duration

        } else if (data.tile != null) {
            duration = data.tile.duration

        } else if (data.sharedRef != null) {
            duration = ContentDataUtils.getDuration(data).toInt()

        } else {
            return null
        }

        return TimeUtils.formatDuration(duration.toLong())

    }

    /**
     * An individual recording carries its own recording. A shared reference uses the recording
     * with the highest expiry for its shared id. Anything else is looked up by program id, and the
     * match is accepted only once that recording has finished. The result is "" when no recording
     * is found or expiry_time is 0.
     */
    private fun getRecordingData(data: ContentData): String? {
        var recording: Recording? = null

        val contentType = data.refType

        if (data.dataType.equals(ContentData.Type.INDIVIDUAL_RECORDING)) {
            recording = data.recording
        } else if (contentType.equals("shared_ref")) {
            val sharedRefId = data.getSharedRefId()
            recording = RecordingUtils.getHighestExpiryRecordingForSharedContent(sharedRefId)
        } else {
            val contentId = data.contentId
            val find = RecordingManager.findRecordingByProgramId(contentId)
            if (find != null && RecordingUtils.isRecordingFinished(find)) {
                recording = find
            }
        }

        var expiryTime: String? = ""
        if (recording != null) {
            // expiry_time is in seconds, while Date takes milliseconds.
            val expiryDate = Date(recording.expiry_time * 1000)

            if (recording.expiry_time != 0L) {

                // Calendar days are compared in the device's default zone. An expiry later today
                // shows a time, and an expiry on any other day shows an M/d/yy date, each wrapped
                // in its own localized template.
                if (TimeUtils.isSameDay(Calendar.getInstance(), TimeUtils.toCalendar(recording.expiry_time * 1000))) {
                    // Recording's expiry date is today
                    val timeFormatter = TimeUtils.formatTime(expiryDate, true)
                    expiryTime = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                        .getFormattedString(R.string.metadata_format_recording_expire_time, timeFormatter)
                } else {
                    // Recording's expiry date is any day except today
                    expiryTime = TimeUtils.formatDate("M/d/yy",
                        expiryDate)

                    expiryTime = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
                        .getFormattedString(R.string.metadata_format_recording_expire_date, expiryTime)
                }
            }
        }

        return expiryTime
    }

    /**
     * A Long.MIN_VALUE result means there is no air date, which gives null. The date is formatted
     * in GMT, so the shown day does not move with the device zone. French puts the day first, so
     * the fifth of March reads 5/3 instead of 3/5.
     */
    private fun getDateDisplay(data: ContentData): String? {
        val airDate = ContentDataUtils.getOriginalAirDate(data)
        if (airDate != Long.MIN_VALUE) {
            val aired = Date(airDate * 1000)

            val airDateFormat: String
            airDateFormat = if (LanguageSupport().getPreferredLanguage() == Locale.FRENCH.language) {
                "d/M"
            } else {
                "M/d"
            }

            return TimeUtils.formatDateInZone(airDateFormat, aired, TimeZone.getTimeZone("GMT"))
        }

        return null
    }

    /**
     * The first two characters of logoUrl are taken as a language code and rendered as a name in
     * the default locale. For example, "en-US" becomes "en" and then "English" on an English
     * device, and shorter values are used whole.
     */
    private fun getLanguage(data: ContentData): String? {
        if (TokenTranslationMaps.isValidLanguage(data)) {
            var languageLong = data.logoUrl
            val language = if (languageLong.length > 2) languageLong.substring(0, 2) else languageLong
            return Locale(language).displayLanguage
        }
        return ""
    }
}
