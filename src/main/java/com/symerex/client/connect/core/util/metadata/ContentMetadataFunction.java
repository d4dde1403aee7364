/*
 * Turns a ContentData into one display string, chosen by the kind given at construction. Kind 0
 * gives a future start date and time, 1 a comma-joined actor list, and 2 the next scheduled
 * recording's date with start and end times. Kind 3 gives a bracketed two-letter tag from a
 * channel's logo URL, kind 4 the original air date, and any other kind the title. Source times are
 * in seconds and are multiplied by 1000 before building a Date. The localized templates for kinds
 * 0 and 2 come from the network config on AppManager.component.
 */
package com.symerex.client.connect.core.util.metadata;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;
import app.connect.component.ConnectComponentImpl;
import app.localization.LanguageSupport;

public final class ContentMetadataFunction implements TokenTranslationMaps.TranslationFunction {
    /**
     * Selects the branch in call; only values 0 to 4 have their own handling, and every other
     * value falls through to the title.
     */
    public final int kind;

    public ContentMetadataFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object scope) {
        List<String> actors = null;

        // The scope must be a ContentData; any other type throws ClassCastException here.
        ContentData contentData = (ContentData) scope;
        // Fallback result for kinds 0 to 3 when nothing usable is found, so callers get an empty
        // string rather than null.
        String uid = "";
        long time = 0;
        switch(kind) {
            case 0:
                // Shared-reference content (matched case-insensitively) uses the earliest upcoming
                // program's start; an empty or missing list leaves time at 0, which suppresses
                // output.
                if ("shared_ref".equalsIgnoreCase(contentData.refType)) {
                    ArrayList<ProgramData> upcomingPrograms = RecordingUtils.getUpcomingProgramsSorted(contentData);
                    if (StringUtils.hasItems(upcomingPrograms)) {
                        time = upcomingPrograms.get(0).start_time;
                    }
                } else {
                    time = contentData.getStartTime();
                }
                // Only future starts are shown, and the clock is divided to seconds to compare
                // like units: time 5000 against a clock of 4000000 ms (4000 s) passes.
                if (time != 0 && time > ServerClock.getInstance().getTime() / 1000) {
                    time *= 1000L;
                    Date statusDate = new Date(time);
                    String dateStr = TimeUtils.formatDate("M/d", statusDate);
                    String timeStr = TimeUtils.formatTime(statusDate, true);
                    uid = ((ConnectComponentImpl)AppManager.component).getNetworkConfig().getFormattedString(
                            R.string.metadata_format_date_time, dateStr, timeStr);
                }
                return uid;
            case 1:
                // The first non-null source wins in this order; a later source is not consulted
                // even when the chosen one has an empty actor list.
                if (contentData.vodData != null) {
                    actors = contentData.vodData.actors_list;
                } else if (contentData.seriesData != null) {
                    actors = contentData.seriesData.actors_list;
                } else if (contentData.programData != null) {
                    actors = contentData.programData.actors_list;
                } else if (contentData.sharedRef != null) {
                    actors = contentData.sharedRef.actors_list;
                } else if (contentData.tile != null) {
                    actors = contentData.tile.actors_list;
                }
                // For example ["A", "B"] becomes "A, B"; a null or empty list yields "".
                return StringUtils.hasItems(actors) ? StringUtils.join(actors, ", ") : uid;
            case 2:
                // Both elements are epoch seconds cast to Long; a first element of 0 or less means
                // there is no scheduled recording and "" is returned.
                Pair startEndTime = RecordingUtils.getNextScheduledRecordingStartEndTime(contentData);
                if ((Long) startEndTime.getFirst() > 0) {
                    Date startDate = new Date(((Long) startEndTime.getFirst()).longValue() * 1000);
                    Date endDate = new Date(((Long) startEndTime.getSecond()).longValue() * 1000);

                    String dateStr = TimeUtils.formatDate("M/d", startDate);
                    String startTimeStr = TimeUtils.formatTime(startDate, false);
                    String endtimeStr = TimeUtils.formatTime(endDate, true);
                    uid = ((ConnectComponentImpl)AppManager.component).getNetworkConfig().getFormattedString(
                            R.string.metadata_format_date_with_start_end_time, dateStr, startTimeStr, endtimeStr);
                }
                return uid;
            case 3:
                // Only channels get a tag: logoUrl "abc.png" gives "(AB)", "x" gives "(X)", and an
                // empty URL gives "".
                if (TokenTranslationMaps.isChannel(contentData)) {
                    String logoUrl = contentData.logoUrl;
                    String result = "";
                    if (StringUtils.hasText(logoUrl)) {
                        result = logoUrl.length() > 2 ? logoUrl.substring(0, 2).toUpperCase() : logoUrl.toUpperCase();
                    }
                    if (StringUtils.hasText(result)) {
                        uid = "(" + result + ")";
                    }
                }
                return uid;
            case 4:
                // Long.MIN_VALUE is the no-date marker, and in that case this branch returns null
                // rather than "".
                time = ContentDataUtils.getOriginalAirDate(contentData);
                Object ret = null;
                if (time != Long.MIN_VALUE) {
                    Date dateTime = new Date(time * 1000);
                    String output = TimeUtils.DEFAULT_DATE_FORMAT;

                    LanguageSupport languageSupport = new LanguageSupport();
                    String language = languageSupport.getPreferredLanguage();
                    // A French preferred language switches to day-first "dd/MM/yy"; every other
                    // language uses TimeUtils.DEFAULT_DATE_FORMAT.
                    if (language.equals(Locale.FRENCH.getLanguage())) {
                        output = "dd/MM/yy";
                    }
                    // Formatting in GMT keeps the printed calendar day independent of the device's
                    // time zone.
                    ret = TimeUtils.formatDateInTimeZone(output, dateTime, TimeZone.getTimeZone("GMT"));
                }
                return ret;
            default:
                return contentData.title;
        }
    }
}
