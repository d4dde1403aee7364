/*
 * Supplies genre, offer subscription, channel number, accessible season-episode, rating and season
 * number tokens for a ContentData item. The kind passed in at construction picks the token: 0
 * through 4 in that order, and any other value the season number. Text labels are localized
 * strings resolved through the network config. The channel token also depends on the
 * show-channel-numbers feature flag.
 */
package com.symerex.client.connect.core.util.metadata;

import app.connect.component.ConnectComponentImpl;
import app.refresh.SearchEntry;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataUtils;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.util.StringUtils;

import java.util.List;

/**
 * This class is for genre and rating tokens
 */

public final class RatingGenreTokens implements TokenTranslationMaps.TranslationFunction {

    public final int kind;

    public RatingGenreTokens(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object _obj) {
        String value = "";
        switch (kind) {

            case 0:  // genre token
                ContentData data = (ContentData) _obj;
                List<String> list = null;
                // Sources are tried in the order vod, series, program, tile, shared reference, and
                // only the first genre of the first present source is used. An empty or missing
                // list gives null. External tiles return their genre extended property directly
                // and never consult the list.
                if (data.vodData != null) {
                    list = data.vodData.genre_list;
                } else if (data.seriesData != null) {
                    list = data.seriesData.genre_list;
                } else if (data.programData != null) {
                    list = data.programData.genre_list;
                } else if (data.tile != null) {
                    if (ContentData.Type.EXTERNAL == data.dataType) {
                        return data.tile.getExtendedProperty("genre");
                    }
                    list = data.tile.genre_list;
                } else if (data.sharedRef != null) {
                    list = data.sharedRef.genre_list;
                }

                if (StringUtils.hasItems(list)) {
                    value = list.get(0);
                } else {
                    value = null;
                }

                return value;

            case 1:  // offer subscription status token
                data = (ContentData) _obj;
                // Non-offer items return null. An offer with no SearchEntry, or with a state
                // outside the listed ordinals, returns the empty string.
                if (ContentData.Type.OFFER == data.dataType) {
                    SearchEntry offers = data.getOffer();
                    if (offers != null) {
                        // States are matched by ordinal position, so reordering the state enum
                        // changes which label each state gets. Ordinals 0, 2, 5, 6 and 7 read as
                        // subscribed, and 1 and 4 as not in package. Ordinal 3 and any ordinal
                        // above 7 stay empty.
                        switch (offers.getState().ordinal()) {
                            case 0:
                            case 2:
                            case 5:
                            case 6:
                            case 7:
                                value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.subscribed_text);
                                break;
                            case 1:
                            case 4:
                                value = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.metadata_format_not_in_package);
                                break;
                        }
                    }
                    return value;
                }
                return null;

            case 2: // channel token
                data = (ContentData) _obj;
                long channelNumber = 0;
                // Numbers appear only for channel items while the feature flag is on. Channel data
                // takes precedence over the tile. Zero or negative numbers leave the empty string,
                // so channel 7 gives "7" and channel 0 gives "".
                if (FeatureFlags.INSTANCE.getShowChannelNumbers() && data.dataType == ContentData.Type.CHANNEL) {
                    if (data.channelData != null) {
                        channelNumber = data.channelData.channelNumber;
                    } else if (data.tile != null) {
                        channelNumber = data.tile.channel_number;
                    }
                    if (channelNumber > 0) {
                        value = String.valueOf(channelNumber);
                    }
                }
                return value;

            case 3:   // accessibility token
                data = (ContentData) _obj;
                // Uses the same season-episode formatter as the plain season and episode token,
                // but with the accessibility format string.
                return TokenTranslationMaps.formatSeasonEpisode(R.string.accessibility_metadata_format_season_x_episode_y, data);

            case 4:  // rating token
                data = (ContentData) _obj;
                String rating = null;
                // A present vod, series or tile source wins even when its rating is empty. Program
                // and recording data apply only to program or individual recording items. Shared
                // references and series items are checked after that. A null or empty rating is
                // replaced by the not-rated label.
                if (data.vodData != null) {
                    rating = data.vodData.child_protection_rating;
                } else if (data.seriesData != null) {
                    rating = data.seriesData.child_protection_rating;
                } else if (data.tile != null) {
                    rating = data.tile.child_protection_rating;
                } else if (data.dataType == ContentData.Type.PROGRAM ||
                        data.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
                    if (data.programData != null) {
                        rating = data.programData.child_protection_rating;
                    } else if (data.recording != null) {
                        rating = data.recording.child_protection_rating;
                    }
                } else if ("shared_ref".equalsIgnoreCase(data.refType)) {
                    if (data.sharedRef != null) {
                        rating = data.sharedRef.child_protection_rating;
                    }
                } else if (data.dataType == ContentData.Type.SERIES) {
                    if (data.seriesData != null) {
                        rating = data.seriesData.child_protection_rating;
                    }
                }
                value = StringUtils.isEmpty(rating) ? ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(R.string.not_rated_text) : rating;
                return value;

            default: //Season Number

                data = (ContentData) _obj;

                // Delegates to ContentDataUtils and returns its value unchanged.
                return ContentDataUtils.getSeasonNumber(data);

        }
    }
}
