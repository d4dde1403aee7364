/*
 * Supplies schedule tokens for a ContentData item: now-playing or upcoming status, subtitle, next
 * scheduled recording time, channel name for programs, and release year for any other kind. The
 * kind given at construction selects the branch. Times are in seconds. They are compared with
 * ServerClock milliseconds divided by 1000, and multiplied by 1000 before building a Date.
 * Formatted results are network-config strings filled with month/day dates and times from
 * TimeUtils.
 */
package com.symerex.client.connect.core.util.metadata;

import app.connect.component.ConnectComponentImpl;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import analytics.AnalyticsTracker;

import java.util.Date;

import kotlin.Pair;

public final class ScheduleTokens implements TokenTranslationMaps.TranslationFunction {

    public final int kind;

    public ScheduleTokens(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object _obj) {
        Date startDate;
        long startTime;
        long endTime;
        String date;
        String startTimeText;
        long endTime_;
        long remainingDuration;
        String value = "";
        switch (kind) {
            case 0:  // playing upcoming text
                ContentData data = (ContentData) _obj;
                startTime = data.getStartTime();
                endTime = data.getEndTime();

                if (startTime != 0 && endTime != 0) {
                    long currentTime = ServerClock.getInstance().currentTimeMillis() / 1000L;
                    // The now-playing window includes both its start second and its end second.
                    if (startTime <= currentTime && currentTime <= endTime) { // It is Now Playing
                        endTime_ = endTime;
                        // Remaining minutes round down and are then raised to at least 1. With 150
                        // seconds left this gives 2. During the final 59 seconds it gives 1 rather
                        // than 0.
                        remainingDuration = (endTime_ - currentTime) / 60;
                        return ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getFormattedString(R.string.metadata_format_now_playing_x_minutes_remaining, Math.max(1L, remainingDuration));
                    } else if (startTime > currentTime) { // It is Upcoming
                        startDate = new Date(startTime * 1000L);
                        date = TimeUtils.formatDate("M/d", startDate);
                        startTimeText = TimeUtils.formatTime(startDate, true);
                        return ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getFormattedString(R.string.metadata_format_upcoming_date_at_time, date, startTimeText);
                    } else {
                        // Programs that have already ended fall here and produce the empty string.
                        return value;
                    }
                } else {
                    return value;
                }

            case 1: // subtitle tokens
                data = (ContentData) _obj;
                String subtitle = data.getSubtitle();
                // A subtitle without text falls back to the empty string.
                return StringUtils.hasText(subtitle) ? subtitle : value;

            case 2:  // recorded upcoming text tokens
                data = (ContentData) _obj;
                Pair< Long, Long > programTimings = RecordingUtils.getNextScheduledRecordingStartEndTime(data);

                // Only the pair's first element, the start time in seconds, is used. A start of
                // zero or less yields the empty string.
                if (programTimings.getFirst() > 0) {
                    startDate = new Date(programTimings.getFirst() * 1000L);
                    date = TimeUtils.formatDate("M/d", startDate);
                    startTimeText = TimeUtils.formatTime(startDate, true);
                    return ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getFormattedString(R.string.metadata_format_date_time, date, startTimeText);
                } else {
                    return value;
                }

            case 3: // program token
                data = (ContentData) _obj;
                // Only program items look up their channel, using the program's channel id. The
                // channel name is used only when the lookup finds a channel.
                if (data.dataType == ContentData.Type.PROGRAM) {
                    EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(data.programData.channel_id);
                    if (StringUtils.allNotNull(new EpgChannel[]{channel})) {
                        value = String.valueOf(channel.name);
                    }
                }
                return value;

            default:
                data = (ContentData) _obj;
                // An explicit year text wins. Otherwise the year is derived from the original air
                // date and the start of availability. Sources are tried in the order vod, series,
                // tile, shared reference, then the program data of individual recordings. Series
                // always use the derived year. Items with none of these sources return null.
                if ((data.vodData != null)) {
                    if (StringUtils.hasText(data.vodData.year)) {
                        value = data.vodData.year;
                    } else {
                        value = AnalyticsTracker.formatAirYear(data.vodData.original_air_date, data.vodData.start_of_availability);
                    }
                } else if (data.seriesData != null) {
                    value = AnalyticsTracker.formatAirYear(data.seriesData.latest_original_air_date, data.seriesData.start_of_availability);
                } else if (data.tile != null) {
                    // Tile dates are stored as numeric text and are parsed before the year is
                    // derived. Blank text counts as zero, and non-numeric text throws
                    // NumberFormatException.
                    long startTime_ = StringUtils.hasText(data.tile.original_air_date) ? Long.valueOf(data.tile.original_air_date).longValue() : 0L;
                    endTime_ = StringUtils.hasText(data.tile.start_of_availability) ? Long.valueOf(data.tile.start_of_availability).longValue() : 0L;
                    if (StringUtils.hasText(data.tile.year)) {
                        value = data.tile.year;
                    } else {
                        value = AnalyticsTracker.formatAirYear(startTime_, endTime_);
                    }
                } else if (data.sharedRef != null) {
                    if (StringUtils.hasText(data.sharedRef.year)) {
                        value = data.sharedRef.year;
                    } else {
                        value = AnalyticsTracker.formatAirYear(data.sharedRef.original_air_date, 0L);
                    }
                } else if (data.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
                    if (data.programData != null) {
                        if (StringUtils.hasText(data.programData.year)) {
                            value = data.programData.year;
                        } else {
                            value = AnalyticsTracker.formatAirYear(data.programData.original_air_date, data.programData.start_of_availability);
                        }
                    } else {
                        value = null;
                    }
                } else {
                    value = null;
                }
                return value;
        }
    }
}
