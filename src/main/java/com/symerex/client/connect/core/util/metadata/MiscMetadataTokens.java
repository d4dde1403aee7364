/*
 * Produces miscellaneous token strings for a ContentData item. The kind passed to the constructor
 * picks the token: 0 artist, 1 upcoming air window, 2 navigation title, 3 aspect ratio, 4 search
 * date, and any other value the episode number. Values come from the item's own data, the EPG
 * channel repository, the profile's recents, or localized strings resolved through the network
 * config. Content times are in seconds. They are compared with ServerClock milliseconds divided by
 * 1000, and multiplied by 1000 before building a Date.
 */
package com.symerex.client.connect.core.util.metadata;

import app.connect.component.ConnectComponentImpl;
import app.recents.RecentsEntry;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * this will contain all the other info tokens
 */
public final class MiscMetadataTokens implements TokenTranslationMaps.TranslationFunction {

    public final int kind;

    public MiscMetadataTokens(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object _obj) {
        String value = "";
        switch (kind) {
            case 0:// artist token
                ContentData data = (ContentData)_obj;
                VideoOnDemandData vodData = data.vodData;
                if (vodData != null) {
                    List<ExtendedMetaData> metadataList = vodData.extended_metadata_attribute;
                    // Only VOD data is searched for the artist. The first extended metadata entry
                    // named em_artist_name_tsi with at least one value supplies its first value.
                    // If no entry matches, the empty string is returned rather than null.
                    if (StringUtils.isNotEmpty(metadataList) && StringUtils.hasText("em_artist_name_tsi")) {
                        for (ExtendedMetaData metaData : metadataList) {
                            if (metaData.fieldName.equals("em_artist_name_tsi") && StringUtils.hasItems(metaData.fieldValue)) {
                                value = (String) metaData.fieldValue.get(0);
                                break;
                            }
                        }
                    }
                } else if (data.tile != null) {
                    value = data.tile.em_artist_name;
                } else {
                    // Null is returned only when the item has neither VOD data nor a tile.
                    value = null;
                }
                return value;

            case 1:// upcoming text
                data = (ContentData)_obj;
                long startTime = 0;
                long endTime = 0;
                // A shared reference has no single airing, so the first program in the sorted
                // upcoming list supplies both times. An empty list leaves both at zero and the
                // result empty.
                if ("shared_ref".equalsIgnoreCase(data.refType)) {
                    ArrayList<ProgramData> upcomingListings = RecordingUtils.getUpcomingProgramsSorted(data);
                    if (StringUtils.hasItems(upcomingListings)) {
                        startTime = upcomingListings.get(0).start_time;
                        endTime = upcomingListings.get(0).end_time;
                    }
                } else {
                    startTime = data.getStartTime();
                    endTime = data.getEndTime();
                }

                // Only future airings are formatted. An item that has already started, or that
                // lacks either time, gives the empty string. Example: a start 3600 seconds after
                // the server clock's current second yields month/day plus the start and end times.
                if (startTime != 0 && endTime != 0) {
                    if (startTime > ServerClock.getInstance().currentTimeMillis() / 1000L) {
                        Date startDate = new Date(startTime * 1000L);
                        Date endDate = new Date(endTime * 1000L);
                        String date = TimeUtils.formatDate("M/d", startDate);
                        String startTimeText = TimeUtils.formatTime(startDate, true);
                        String endTimeText = TimeUtils.formatTime(endDate, true);
                        return ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getFormattedString(R.string.metadata_format_date_with_start_end_time, date, startTimeText, endTimeText);
                    } else {
                        return value;
                    }
                } else {
                    return value;
                }

            case 2:// nav title token
                // Channel items get the live title. Shared references skip every branch and return
                // the empty string.
                if ("channel".equalsIgnoreCase(((ContentData)_obj).refType)) {
                    value = AppManager.getAppContext().getString(R.string.watch_live_quinary_title);
                } else if (!"shared_ref".equalsIgnoreCase(((ContentData)_obj).refType)) {
                    // A recents entry for the content id decides between start/play wording and
                    // resume wording. Without an entry, series get the start-watching title, items
                    // whose genres contain "movies" (ignoring case) get play movie, and the rest
                    // get play episode.
                    RecentsEntry recentEntry = AppManager.component.getProfileRepository().findItem(((ContentData)_obj).contentId);
                    if (recentEntry == null) {
                        if (((ContentData)_obj).dataType == ContentData.Type.SERIES) {
                            value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.start_watching_quinary_title);
                        } else if (StringUtils.isNotEmpty(((ContentData) _obj).getGenres()) && ClientUtils.containsIgnoreCase("movies", ((ContentData) _obj).getGenres())) {
                            value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.play_movie_quinary_title);
                        } else {
                            value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.play_episode_quinary_title);
                        }
                    } else if (((ContentData)_obj).dataType == ContentData.Type.SERIES) {
                        // With a recents entry, series always get resume. Movies and episodes get
                        // resume only while the entry is not completed, and the play title once it
                        // is.
                        value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.resume_quinary_title);
                    } else if (ClientUtils.containsIgnoreCase("movies", ((ContentData) _obj).getGenres())) {
                        if (recentEntry.item.completed) {
                            value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.play_movie_quinary_title);
                        } else {
                            value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.resume_movie_quinary_title);
                        }
                    } else if (recentEntry.item.completed) {
                        value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.play_episode_quinary_title);
                    } else {
                        value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.resume_episode_quinary_title);
                    }
                }
                return value;

            case 3:// Source's aspect ratio
                data = (ContentData)_obj;
                // VOD items use their own aspect ratio even when it is empty. Program items fall
                // back to their EPG channel's ratio when their own is empty. Every other item
                // returns the empty string.
                if (data.isVod()) {
                    value = data.vodData.media_aspect_ratio;
                } else if (data.programData != null) {
                    value = data.programData.media_aspect_ratio;
                    if (StringUtils.isEmpty(value)) {
                        EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(data.programData.channel_id);
                        if (channel != null) {
                            value = channel.mediaAspectRatio;
                        }
                    }
                }
                return value;

            case 4:// search date token
                data = (ContentData)_obj;
                // Sources are tried in the order vod, series, shared reference, tile, then the
                // item's timestamp, which is passed as both arguments. Tile values are numeric
                // text parsed with Long.valueOf, so non-numeric text throws NumberFormatException.
                // Tiles use the year form rather than the full air date.
                if (data.vodData != null) {
                    value = AnalyticsTracker.formatAirDate(data.vodData.original_air_date, data.vodData.start_of_availability);
                } else if (data.seriesData != null) {
                    value = AnalyticsTracker.formatAirDate(data.seriesData.latest_original_air_date, data.seriesData.start_of_availability);
                } else if (data.sharedRef != null) {
                    value = AnalyticsTracker.formatAirDate(data.sharedRef.original_air_date, 0L);
                } else if (data.tile != null) {
                    value = AnalyticsTracker.formatAirYear(
                            StringUtils.hasText(data.tile.original_air_date) ? Long.valueOf(data.tile.original_air_date).longValue() : 0L,
                            StringUtils.hasText(data.tile.start_of_availability) ? Long.valueOf(data.tile.start_of_availability).longValue() : 0L);
                } else if (data.vodData == null) {
                    value = AnalyticsTracker.formatAirDate(data.timestamp, data.timestamp);
                }
                return value;

            default:// Episode Number
                data = (ContentData)_obj;
                // Delegates entirely to ContentDataUtils, so the result and its empty handling
                // follow that method.
                return ContentDataUtils.getEpisodeNumber(data);
        }
    }
}
