/*
 * Collects the content-related fields of a logged event as strings, with Gson @SerializedName keys
 * that set how each field is named when serialized. Each update overload fills the fields from one
 * kind of source: a live channel or program, VOD and series data, a generic ContentData, a single
 * or series recording, or OTT program, VOD and series data. The ContentData, live and VOD
 * overloads start from resetContentInfo, so any field they leave alone keeps its "NA", empty or
 * null default. The recording-detail overload and the OTT updaters do not reset, so they layer
 * values over whatever the previous update left. Channel details come from the EPG repository on
 * AppManager.mainController, and equals and hashCode compare the same 25 fields.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.BaseLogInfo;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ott.OttAppProvider;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import app.connect.component.ConnectComponentImpl;

/**
 * Every field is a String, so "not known" is written as the text "NA" or "", and yes/no flags as
 * the text "yes" or "no". The exceptions are ContentId and the three OTT provider fields, which
 * reset to null.
 */
public class ContentInfo extends BaseLogInfo {

    /**
     * Each constant carries a readable label, returned by getValue.
     */
    public enum ReferrerCategoryType {

        SEARCH("Search"),
        DEVICE_SEARCH("Device Search"),
        FEATURE_PAGE("Feature Page"),
        BROWSE_MOVIES("Browse (Movies)"),
        BROWSE_SHOWS("Browse (Shows)"),
        NETWORK("Network"),
        LIVE_EPG("Live EPG"),
        CATCHUP_EPG("Catchup EPG"),
        RECORDINGS("Recordings"),
        RELATED_CONTENT("Related Content"),
        SUB_NAV_CHILD_PAGE("Sub-Navigation Child Page"),
        IN_APP("In app"),
        DEEPLINK_REMOTE_CONTROL("Deep Link/Remote Control"),
        DEEPLINK_ANDROID_TV_DEVICE_SEARCH("Deep Link/Android TV Device Search"),
        DEEPLINK_CLOUD_TO_CLOUD("Deep Link/Cloud to Cloud"),
        PCD_PAGE("PCD Screen");

        final String mValue;

        ReferrerCategoryType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Labels stored in ContentOrderingSource. ORGANIC is the fallback whenever an update gets no
     * ordering source, and the tile path uses the two tile constants.
     */
    public enum Source {
        MARKETING_TILE("Marketing Tile"),
        RECOMMENDATION_TILE("Recommendation Tile"),
        RELATED_CONTENT("Related Content"),
        ORGANIC("Organic"); //default
        private final String mValue;

        Source(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    @SerializedName("content_name")
    public String ContentName;

    @SerializedName("asset_id")
    public String AssetID;

    @SerializedName("asset_type")
    public String AssetType;

    @SerializedName("series_name")
    public String SeriesName;

    @SerializedName("episode_series_name")
    public String EpisodeSeriesName;

    @SerializedName("shared_ref_id")
    public String SharedRefID;

    @SerializedName("genre")
    public String GenreLAV;

    @SerializedName("content_network")
    public String ContentNetwork;

    @SerializedName("recording_id")
    public String RecordingID;

    @SerializedName("recording_type")
    public String RecordingType;

    @SerializedName("recording_options_episodes")
    public String RecordingOptionEpisodes;

    @SerializedName("recording_options_channels")
    public String RecordingOptionChannels;

    @SerializedName("recording_options_extra_time")
    public String RecordingOptionExtraTime;

    /**
     * Holds "yes" or "no" once it is known. It stays "" from resetContentInfo when the update path
     * finds nothing to decide on.
     */
    @SerializedName("series_recording")
    public String IsSeriesRecording;

    @SerializedName("scheduled_recording")
    public String IsScheduledRecording;

    @SerializedName("media_id")
    public String MediaID;

    @SerializedName("channel_name")
    public String LiveChannelName;

    @SerializedName("program_id")
    public String ProgramID;

    /**
     * A display label built by the update paths. Examples are "Live (TBA)", "Live (Movie)", "VOD",
     * "LIVE", "Live - Recording (Show)" and "VOD - OTT (Movie)". A shared_ref item sets it to
     * "NA".
     */
    @SerializedName("content_type")
    public String ContentType_2;

    @SerializedName("series_id")
    public String SeriesID;

    @SerializedName("channel_id")
    public String ChannelId;

    @SerializedName("episode_series_id")
    public String EpisodeSeriesID;

    @SerializedName("content_provider_id")
    public String ContentProviderID;


    /**
     * Decimal text of a long taken from the source data. It is "0" for live channels and programs,
     * "NA" for series recordings, and "" right after a reset.
     */
    @SerializedName("content_duration")
    public String ContentDuration;

    @SerializedName("content_sort_source")
    public String ContentOrderingSource;

    @SerializedName("content_id")
    public String ContentId;

    /**
     * None of the three deprecated referrer fields is set or reset anywhere in this class, and
     * equals and hashCode ignore them.
     */
    @Deprecated
    public String ReferrerModulePosition;
    @Deprecated
    public String ReferrerCategory;
    @Deprecated
    public String ReferrerModuleID;

    /**
     * ExternalProviderId, ProviderDisplayName and LineUp are set only by the OTT updaters and
     * reset to null. Like ContentId, they are left out of equals and hashCode.
     */
    @SerializedName("external_provider_id")
    public String ExternalProviderId;

    @SerializedName("display_name")
    public String ProviderDisplayName;

    @SerializedName("lineup")
    public String LineUp;


    /**
     * Resets at construction, so a new instance already holds the same defaults that each
     * resetting update starts from.
     */
    public ContentInfo() {
        resetContentInfo();
    }

    /**
     * Fill content info by live channel and program data.
     *
     * @param channel EpgChannel object
     * @param program ProgramData object
     */
    public void update(EpgChannel channel, ProgramData program) {
        // Program data is applied first, and the channel second. A non-null channel therefore
        // overrides LiveChannelName, ContentNetwork and AssetID even when the program set them.
        // With only a channel, it also supplies the name, id, type and the "LIVE" label. When a
        // program is given, its id and category must be non-null, because both are dereferenced
        // directly.
        final String NA_VALUE = "NA";

        resetContentInfo();

        if (program != null) {
            // The channel is looked up by the program's own channel id, which can differ from the
            // channel argument. If no channel is found, the name falls back to "NA".
            EpgChannel channelData = AppManager.mainController.getEpgRepository().getChannelById(program.channel_id);

            ContentName = program.name;
            AssetType = program.type;
            ChannelId = program.channel_id;
            LiveChannelName = channelData == null ? NA_VALUE : channelData.name;

            final String programId = program.id;
            ProgramID = programId;
            // The TBA prefix is checked before the category. A program with id "_tba_7" is
            // labelled "Live (TBA)" even when its category contains "movies".
            ContentType_2 = programId.startsWith("_tba_")
                    ? "Live (TBA)"
                    : program.category.contains("movies")
                    ? "Live (Movie)"
                    : "Live (Show)";

            final String seriesName = StringUtils.isNotEmpty(program.series_name)
                    ? program.series_name
                    : NA_VALUE;
            SeriesName = seriesName;
            EpisodeSeriesName = seriesName;

            final String seriesId = StringUtils.isNotEmpty(program.series_id)
                    ? program.series_id
                    : NA_VALUE;
            SeriesID = seriesId;
            EpisodeSeriesID = seriesId;

            ContentNetwork = StringUtils.joinList(program.provider_networks);

            GenreLAV = StringUtils.joinList(program.genre_list);
            // If joining the genre list gives an empty value, the genre becomes "NA" rather than
            // staying empty.
            if (!StringUtils.isNotEmpty(GenreLAV)) {
                GenreLAV = NA_VALUE;
            }

            // A missing shared ref id falls back to "mobi:" plus the program id. For example,
            // program "p42" gives "mobi:p42".
            SharedRefID = StringUtils.isEmpty(program.shared_ref_id) ? "mobi:" + program.id : program.shared_ref_id;

            // IsSeriesRecording is decided only for a program that has a series id and an existing
            // recording. Otherwise it keeps the "" written by resetContentInfo.
            if (StringUtils.isNotEmpty(program.series_id) && RecordingUtils.hasRecordingForProgram(program)) {
                IsSeriesRecording = RecordingUtils.isSeriesRecordedOnChannel(program.series_id, program.channel_id) ? "yes" : "no";
            }
        }

        if (channel != null) {

            String channelName = channel.name;
            String channelId = channel.channelId;
            AssetID = channelId;

            // With no program, the channel itself is the content, so its name, id and type fill
            // the fields the program block would have set.
            if (program == null) {
                ContentName = channelName;
                ChannelId = channelId;
                ContentType_2 = "LIVE";
                AssetType = channel.type;
            }

            LiveChannelName = channelName;
            MediaID = channel.mediaId;
            ContentNetwork = channel.network;
        }
        // Live content always reports duration "0" and organic ordering, whatever else was filled
        // in.
        ContentDuration = "0";
        ContentOrderingSource = Source.ORGANIC.getValue();
    }

    /**
     * Clear content information.
     */
    private void resetContentInfo() {
        // Most fields default to "NA". The exceptions are ChannelId, ContentDuration and
        // IsSeriesRecording, which default to "", and RecordingOptionExtraTime, which defaults to
        // "0". Any update that calls this first loses every value from earlier updates.
        final String NA_VALUE = "NA";
        final String EMPTY_VALUE = "";

        ContentName = NA_VALUE;
        ChannelId = EMPTY_VALUE;
        AssetID = NA_VALUE;

        LiveChannelName = NA_VALUE;
        ProgramID = NA_VALUE;
        MediaID = NA_VALUE;
        GenreLAV = NA_VALUE;
        ContentNetwork = NA_VALUE;

        ContentProviderID = NA_VALUE;
        ContentType_2 = NA_VALUE;
        SeriesName = NA_VALUE;
        EpisodeSeriesName = NA_VALUE;
        SeriesID = NA_VALUE;
        EpisodeSeriesID = NA_VALUE;
        ContentDuration = EMPTY_VALUE;
        ContentOrderingSource = NA_VALUE;
        AssetType = NA_VALUE;
        SharedRefID = NA_VALUE;

        IsSeriesRecording = EMPTY_VALUE;
        RecordingID = NA_VALUE;
        RecordingType = NA_VALUE;
        RecordingOptionEpisodes = NA_VALUE;
        RecordingOptionChannels = NA_VALUE;
        RecordingOptionExtraTime = "0";
        IsScheduledRecording = NA_VALUE;

        // ContentId and the OTT provider fields go back to null, so only an OTT updater gives them
        // values.
        ContentId = null;
        ExternalProviderId = null;
        ProviderDisplayName = null;
        LineUp = null;
    }

    /**
     * Fill content info by vod data.
     *
     * @param vod      VOD data.
     * @param episodes Series data.
     */
    public void update(VideoOnDemandData vod, SeriesData episodes) {
        // The episodes object overrides SeriesID, SeriesName and ContentDuration but not
        // EpisodeSeriesID or EpisodeSeriesName. For example, vod series_id "s1" with episodes.id
        // "s2" ends as SeriesID "s2" and EpisodeSeriesID "s1".
        final String NA_VALUE = "NA";

        resetContentInfo();

        if (vod != null) {
            ContentName = vod.name;
            AssetID = vod.id;
            ProgramID = vod.id;
            AssetType = vod.type;
            MediaID = vod.media_id;
            GenreLAV = StringUtils.joinList(vod.genre_list);
            if (!StringUtils.isNotEmpty(GenreLAV)) {
                GenreLAV = NA_VALUE;
            }
            ContentNetwork = vod.network;
            ContentProviderID = vod.provider_id;
            ContentDuration = Long.toString(vod.duration);
            ContentType_2 = "VOD";

            final String seriesId = StringUtils.isNotEmpty(vod.series_id) ? vod.series_id : NA_VALUE;
            SeriesID = seriesId;
            EpisodeSeriesID = seriesId;

            final String seriesName = StringUtils.isNotEmpty(vod.series_name) ? vod.series_name : NA_VALUE;
            SeriesName = seriesName;
            EpisodeSeriesName = seriesName;

            SharedRefID = StringUtils.isEmpty(vod.shared_ref_id) ? "mobi:" + vod.id : vod.shared_ref_id;
        }

        // Applied after the VOD block, so the series duration replaces the VOD duration whenever
        // both are given.
        if (episodes != null) {
            SeriesID = StringUtils.isNotEmpty(episodes.id) ? episodes.id : NA_VALUE;
            SeriesName = StringUtils.isNotEmpty(episodes.name) ? episodes.name : NA_VALUE;
            ContentDuration = Long.toString(episodes.latest_duration);
        }
        ContentOrderingSource = Source.ORGANIC.getValue();
    }

    /**
     * Fill content info by content data.
     *
     * @param contentData   ContentData for fill ContentInfo.
     * @param orderingSource Content ordering source.
     */
    public void update(final ContentData contentData, String orderingSource) {
        // The branches after the null check are tested in order, and only the first match fills
        // the fields: shared_ref asset type, then single recording, series recording, channel or
        // program, series, VOD, and a generic fallback. A final step replaces an empty genre with
        // "NA" on every non-null path.
        final String NA_VALUE = "NA";

        resetContentInfo();

        // The ordering source is set before the null check, so even a null contentData records the
        // given source, or Organic when none is given.
        ContentOrderingSource = StringUtils.isNotEmpty(orderingSource) ? orderingSource : Source.ORGANIC.getValue();
        GenreLAV = NA_VALUE;

        if (contentData == null) {
            return;
        }

        AssetID = contentData.contentId;
        ContentName = contentData.title;
        ChannelId = contentData.getChannelId();
        AssetType = contentData.refType;

        boolean isMovie = contentData.contentKind == ContentData.ContentType.MOVIE;
        // This is a default label that the branches may replace. Shared refs reset it to "NA", VOD
        // sets it to "VOD", and recordings change it only when airing.
        ContentType_2 = isMovie ? "Live (Movie)" : "Live (Show)";

        // refType must be non-null here, or equals throws.
        if (AssetType.equals("shared_ref")) {
            ContentType_2 = NA_VALUE;
            SharedRefBaseObject sharedRef = contentData.sharedRef;
            if (sharedRef != null) {
                ContentNetwork = StringUtils.isNotEmpty(sharedRef.network) ? sharedRef.network : NA_VALUE;

                GenreLAV = StringUtils.joinList(sharedRef.genre_list);

                final String seriesId = StringUtils.isNotEmpty(sharedRef.series_id) ? sharedRef.series_id : NA_VALUE;
                SeriesID = seriesId;
                EpisodeSeriesID = seriesId;

                final String seriesName = StringUtils.isNotEmpty(sharedRef.series_name) ? sharedRef.series_name : NA_VALUE;
                SeriesName = seriesName;
                EpisodeSeriesName = seriesName;

                SharedRefID = StringUtils.isNotEmpty(sharedRef.id) ? sharedRef.id : NA_VALUE;

                // The series flag is decided only when the shared ref has a series id and at least
                // one sorted recording exists for its id. No channel is passed, so the check is
                // not tied to a channel.
                if (StringUtils.isNotEmpty(sharedRef.series_id) && RecordingUtils.getFirstSortedRecording(sharedRef.id) != null) {
                    IsSeriesRecording = RecordingUtils.isSeriesRecordedOnChannel(sharedRef.series_id, null) ? "yes" : "no";
                }
            }
        } else if (contentData.recording != null) {
            Recording recording = contentData.recording;
            // Duration is end time minus start time in the recording's own units. For example,
            // start 1000 and end 4600 give "3600".
            ContentDuration = Long.toString(recording.recording_end_time - recording.recording_start_time);
            RecordingID = recording.id;
            GenreLAV = StringUtils.joinList(recording.genre_list);
            SeriesName = StringUtils.isNotEmpty(recording.series_name) ? recording.series_name : NA_VALUE;
            EpisodeSeriesName = SeriesName;
            SeriesID = StringUtils.isNotEmpty(recording.series_id) ? recording.series_id : NA_VALUE;
            EpisodeSeriesID = SeriesID;

            if (contentData.isAiringNow()) {
                ContentType_2 = isMovie ? "Live - Recording (Movie)" : "Live - Recording (Show)";
            }
            RecordingOptionExtraTime = recording.post_roll_duration;
            // For a recording, AssetID changes from the content id to the recording's channel id,
            // and the asset type becomes "program".
            AssetID = recording.channel_id;
            AssetType = "program";
            // Only episodes and movies carry a real program id. Any other kind of content gets the
            // text "NA - Series Details".
            ProgramID = ContentData.ContentType.EPISODE.equals(contentData.contentKind) || ContentData.ContentType.MOVIE.equals(contentData.contentKind)
                    ? recording.program_id
                    : NA_VALUE + " - Series Details";
            // && binds tighter than ?:, so the result is "yes" only when the series id is
            // non-empty and the series is recorded. In every other case it is "no".
            IsSeriesRecording = StringUtils.isNotEmpty(recording.series_id) && RecordingUtils.isSeriesRecordedOnChannel(recording.series_id, null) ? "yes" : "no";

            EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(recording.channel_id);
            if (channel != null) {
                MediaID = channel.mediaId;
                LiveChannelName = channel.name;
                ContentNetwork = channel.network == null ? NA_VALUE : channel.network;
            }

            SharedRefID = StringUtils.isEmpty(recording.shared_ref_id) ? "mobi:" + recording.program_id : recording.shared_ref_id;
        } else if (contentData.seriesRecording != null) {
            SeriesRecording seriesRecording = contentData.seriesRecording;
            SeriesName = StringUtils.isNotEmpty(seriesRecording.name) ? seriesRecording.name : NA_VALUE;
            SeriesID = StringUtils.isNotEmpty(seriesRecording.series_id) ? seriesRecording.series_id : NA_VALUE;
            RecordingOptionExtraTime = seriesRecording.post_roll_duration;
            RecordingID = seriesRecording.id;
            AssetID = seriesRecording.channel_id;
            AssetType = "program";
            IsSeriesRecording = "yes";

            EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(seriesRecording.channel_id);
            if (channel != null) {
                MediaID = channel.mediaId;
                LiveChannelName = channel.name;
                ContentNetwork = channel.network == null ? NA_VALUE : channel.network;
            }
        } else if (contentData.dataType == ContentData.Type.CHANNEL || contentData.dataType == ContentData.Type.PROGRAM) {
            if (contentData.dataType == ContentData.Type.CHANNEL) {
                LiveChannelName = contentData.title;
                EpgChannel channel = contentData.channelData;
                if (channel != null) {
                    MediaID = channel.mediaId;
                    ContentNetwork = channel.network;
                }
            } else {
                ProgramID = contentData.contentId;
                ProgramData program = contentData.programData;
                if (program != null) {
                    // Uses the same "mobi:" plus program id fallback as the live overload, with
                    // the test written the other way round.
                    SharedRefID = StringUtils.isNotEmpty(contentData.programData.shared_ref_id) ? contentData.programData.shared_ref_id : "mobi:" + contentData.programData.id;

                    GenreLAV = StringUtils.joinList(contentData.programData.genre_list);
                    ContentNetwork = StringUtils.joinList(contentData.programData.provider_networks);

                    EpgChannel epgChannel = AppManager.mainController.getEpgRepository().getChannelById(contentData.programData.channel_id);
                    // Set to "NA" before the lookup, so a program whose channel is unknown does
                    // not keep a channel name.
                    LiveChannelName = NA_VALUE;
                    if (epgChannel != null) {
                        MediaID = epgChannel.mediaId;
                        LiveChannelName = epgChannel.name;
                    }

                    // The series-recording flag is decided only for episodes that already have a
                    // recording. It uses groupKey as the series id, together with the program's
                    // channel.
                    if (contentData.contentKind == ContentData.ContentType.EPISODE && RecordingUtils.hasRecordingForProgram(contentData.programData)) {
                        IsSeriesRecording = RecordingUtils.isSeriesRecordedOnChannel(contentData.groupKey, contentData.programData.channel_id) ? "yes" : "no";
                    }
                }
            }

            SeriesID = StringUtils.isNotEmpty(contentData.groupKey) ? contentData.groupKey : NA_VALUE;
            EpisodeSeriesID = SeriesID;

            SeriesName = StringUtils.isNotEmpty(contentData.getSubtitle()) ? contentData.getSubtitle() : NA_VALUE;
            EpisodeSeriesName = SeriesName;

            ContentDuration = "0";
        } else if (contentData.dataType == ContentData.Type.SERIES && contentData.seriesData != null) {
            SeriesData seriesData = contentData.seriesData;
            String providerId = seriesData.provider_id;
            SeriesName = StringUtils.isNotEmpty(seriesData.name) ? seriesData.name : NA_VALUE;
            SeriesID = StringUtils.isNotEmpty(seriesData.id) ? seriesData.id : NA_VALUE;
            ContentDuration = Long.toString(seriesData.latest_duration);
            GenreLAV = StringUtils.joinList(seriesData.genre_list);
            // The shared ref here is always "mobi:" plus the content id. The series' own data is
            // not consulted.
            SharedRefID = "mobi:" + contentData.contentId;
            ContentNetwork = seriesData.network;

            // Only "yes" is written here, so a series that is not recorded keeps IsSeriesRecording
            // as "".
            if (StringUtils.isNotEmpty(seriesData.id) && RecordingUtils.isSeriesRecordedOnChannel(seriesData.id, null)) {
                IsSeriesRecording = "yes";
            }

            ContentProviderID = !StringUtils.isNotEmpty(providerId) ? NA_VALUE : providerId;
        } else if (contentData.vodData != null) {
            VideoOnDemandData vodData = contentData.vodData;

            String providerId = vodData.provider_id;
            ContentDuration = Long.toString(vodData.duration);
            MediaID = vodData.media_id;
            GenreLAV = StringUtils.joinList(vodData.genre_list);
            ContentNetwork = vodData.network;

            final String seriesId = StringUtils.isNotEmpty(vodData.series_id) ? vodData.series_id : NA_VALUE;
            SeriesID = seriesId;
            EpisodeSeriesID = seriesId;

            final String seriesName = StringUtils.isNotEmpty(vodData.series_name) ? vodData.series_name : NA_VALUE;
            SeriesName = seriesName;
            EpisodeSeriesName = seriesName;

            SharedRefID = StringUtils.isNotEmpty(vodData.shared_ref_id) ? vodData.shared_ref_id : ("mobi:" + vodData.id);

            ContentType_2 = "VOD";

            ContentProviderID = !StringUtils.isNotEmpty(providerId) ? NA_VALUE : providerId;
        } else {
            SeriesID = StringUtils.isNotEmpty(contentData.groupKey) ? contentData.groupKey : NA_VALUE;
            SeriesName = StringUtils.isNotEmpty(contentData.getSubtitle()) ? contentData.getSubtitle() : NA_VALUE;
            ContentNetwork = StringUtils.isNotEmpty(contentData.subtype) ? contentData.subtype : NA_VALUE;

            if (StringUtils.isNotEmpty(contentData.groupKey) && RecordingUtils.isSeriesRecordedOnChannel(contentData.groupKey, null)) {
                IsSeriesRecording = "yes";
            }

            ContentProviderID = NA_VALUE;
        }

        // This catches the branches that assign a joined genre list without checking it. For
        // example, a recording with an empty genre list ends with "NA".
        GenreLAV = StringUtils.isNotEmpty(GenreLAV) ? GenreLAV : NA_VALUE;
    }

    /**
     * A null argument only resets, which leaves ContentOrderingSource at "NA". A non-null one
     * passes "", so the ordering source becomes Organic.
     */
    public void updateContentData(ContentData contentData) {
        if (contentData == null) {
            resetContentInfo();
        } else {
            update(contentData, "");
        }
    }

    /**
     * Uses defaults for the optional arguments. The "NA" shared ref id is non-empty, so it
     * overwrites SharedRefID. The empty extra time and the null channel id change nothing.
     */
    public void update(String recordingId, boolean isSeries, String type) {
        update(recordingId, isSeries, type, "NA", "", null);
    }

    /**
     * This method never resets. Only non-empty arguments overwrite fields, except
     * IsSeriesRecording, which is always set from isSeries. The channel name and media id change
     * only when the channel id resolves to a known channel.
     */
    public void update(String recordingId, boolean isSeries, String type, String sharedRefId, String extraTime, String channelId) {
        if (StringUtils.isNotEmpty(recordingId)) {
            RecordingID = recordingId;
        }
        IsSeriesRecording = isSeries ? "yes" : "no";
        if (StringUtils.isNotEmpty(type)) {
            RecordingType = type;
        }
        if (StringUtils.isNotEmpty(sharedRefId)) {
            SharedRefID = sharedRefId;
        }
        if (StringUtils.isNotEmpty(extraTime)) {
            RecordingOptionExtraTime = extraTime;
        }
        if (StringUtils.isNotEmpty(channelId)) {
            EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(channelId);
            if (channel != null) {
                LiveChannelName = channel.name;
                MediaID = channel.mediaId;
            }
        }
    }

    /**
     * Resolves each id from splitList through the EPG repository and silently skips unknown ids.
     * Channel names are joined in input order, duplicates included. Networks pass through a
     * HashSet first, so duplicates collapse and their joined order is not the input order. For
     * example, two channels on network "N" give ContentNetwork "N".
     */
    private void update(String recordingOptionChannels) {
        List<String> providerNetworks = new ArrayList<>();
        List<String> liveChannels = new ArrayList<>();

        List<String> channelIds = StringUtils.splitList(recordingOptionChannels);
        for (String channelId : channelIds) {
            EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(channelId);
            if (channel != null) {
                liveChannels.add(channel.name);
                providerNetworks.add(channel.network);
            }
        }

        // Fields keep their previous values when no id resolved to a channel.
        if (StringUtils.hasItems(liveChannels)) {
            LiveChannelName = StringUtils.joinList(liveChannels);
        }

        if (StringUtils.hasItems(providerNetworks)) {
            ContentNetwork = StringUtils.joinList(new ArrayList<>(new HashSet<>(providerNetworks)));
        }
    }

    /**
     * Resets through updateContentData first and then overrides with series-recording details, so
     * this order must stay as it is. The channel list is applied even when recordingOptionChannels
     * is empty, and any network it finds replaces the one from the ContentData path.
     */
    public void update(SeriesRecording seriesRecording, String recordingId, String recordingOptionChannels) {
        if (seriesRecording == null) {
            return;
        }

        updateContentData(ContentDataFactory.fromSeriesRecording(seriesRecording));
        IsSeriesRecording = "yes";
        ContentDuration = "NA";

        if (StringUtils.isNotEmpty(recordingId)) {
            RecordingID = recordingId;
        }

        if (StringUtils.isNotEmpty(recordingOptionChannels)) {
            RecordingOptionChannels = recordingOptionChannels;
        }

        update(recordingOptionChannels);

        RecordingOptionExtraTime = seriesRecording.post_roll_duration;
        // allow_repeat_recording maps to "All"; otherwise only new episodes are recorded.
        RecordingOptionEpisodes = seriesRecording.allow_repeat_recording ? "All" : "New Only";
    }

    /**
     * recording must be non-null, because its fields are read directly after the ContentData
     * update.
     */
    public void update(Recording recording, String recordingType) {
        updateContentData(ContentDataFactory.fromRecording(recording));
        // Overrides whatever asset type the ContentData path chose for this recording.
        AssetType = "channel";

        if (StringUtils.isNotEmpty(recording.id)) {
            RecordingID = recording.id;
        }

        RecordingOptionExtraTime = recording.post_roll_duration;
        SharedRefID = StringUtils.isEmpty(recording.shared_ref_id)
                ? "mobi:" + recording.program_id
                : recording.shared_ref_id;

        // Unlike the ContentData path, this check passes the recording's channel id, so the flag
        // reflects a series recording on that channel.
        IsSeriesRecording = RecordingUtils.isSeriesRecordedOnChannel(recording.series_id, recording.channel_id) ? "yes" : "no";

        if (StringUtils.isNotEmpty(recordingType)) {
            RecordingType = recordingType;
        }
    }

    /**
     * contentData must be non-null. updateContentData would accept null, but groupKey is read
     * right after it. The program id is set after the reset so that it survives.
     */
    public void updateSeriesData(ContentData contentData) {
        updateContentData(contentData);
        ProgramID = "NA - Series Details";

        if (RecordingUtils.isSeriesRecordedOnChannel(contentData.groupKey, null)) {
            List<SeriesRecording> list = RecordingUtils.getSeriesRecordings(contentData.groupKey);

            // If the series counts as recorded but no recordings come back, RecordingID and
            // ContentNetwork keep the values from updateContentData.
            if (StringUtils.hasItems(list)) {
                RecordingID = getSeriesRecordingIds(list);
                ContentNetwork = getProviderNetworks(list);
            }
        } else {
            IsSeriesRecording = "no";
        }
    }

    /**
     * Collects the network of each recording's resolved channel. Duplicates are kept, unlike the
     * private channel-list update. Returns "NA" when no channel resolves.
     */
    private String getProviderNetworks(List<SeriesRecording> list) {
        List<String> networks = new ArrayList<>();

        for (SeriesRecording recording : list) {
            EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(recording.channel_id);
            if (channel != null) {
                networks.add(channel.network);
            }
        }
        return StringUtils.hasItems(networks) ? StringUtils.join(networks, ",") : "NA";
    }

    /**
     * Joins every recording id in list order, separated by commas. For example, ids "r1" and "r2"
     * give "r1,r2".
     */
    private String getSeriesRecordingIds(List<SeriesRecording> list) {
        List<String> recordings = new ArrayList<>();

        for (SeriesRecording record : list) {
            recordings.add(record.id);
        }

        return StringUtils.join(recordings, ",");
    }

    /**
     * Hashes the same 25 fields that equals compares, so the two methods stay consistent. A field
     * added to one of them must be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ContentName, ChannelId, AssetID, LiveChannelName, ProgramID, MediaID, GenreLAV, ContentNetwork,
            ContentProviderID, ContentType_2, SeriesName, EpisodeSeriesName, SeriesID, EpisodeSeriesID, ContentDuration, ContentOrderingSource,
            AssetType, IsSeriesRecording, RecordingID, RecordingType, RecordingOptionEpisodes,
            RecordingOptionChannels, RecordingOptionExtraTime, SharedRefID, IsScheduledRecording);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact-class check means a subclass instance never equals a plain ContentInfo, even
        // when every field matches.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ContentInfo that = (ContentInfo) obj;
        return Objects.equals(ContentName, that.ContentName) &&
                Objects.equals(AssetID, that.AssetID) &&
                Objects.equals(ChannelId, that.ChannelId) &&
                Objects.equals(LiveChannelName, that.LiveChannelName) &&
                Objects.equals(ProgramID, that.ProgramID) &&
                Objects.equals(MediaID, that.MediaID) &&
                Objects.equals(GenreLAV, that.GenreLAV) &&
                Objects.equals(ContentNetwork, that.ContentNetwork) &&
                Objects.equals(ContentProviderID, that.ContentProviderID) &&
                Objects.equals(ContentType_2, that.ContentType_2) &&
                Objects.equals(SeriesName, that.SeriesName) &&
                Objects.equals(EpisodeSeriesName, that.EpisodeSeriesName) &&
                Objects.equals(SeriesID, that.SeriesID) &&
                Objects.equals(EpisodeSeriesID, that.EpisodeSeriesID) &&
                Objects.equals(ContentDuration, that.ContentDuration) &&
                Objects.equals(ContentOrderingSource, that.ContentOrderingSource) &&
                Objects.equals(AssetType, that.AssetType) &&
                Objects.equals(IsSeriesRecording, that.IsSeriesRecording) &&
                Objects.equals(RecordingID, that.RecordingID) &&
                Objects.equals(RecordingType, that.RecordingType) &&
                Objects.equals(RecordingOptionEpisodes, that.RecordingOptionEpisodes) &&
                Objects.equals(RecordingOptionChannels, that.RecordingOptionChannels) &&
                Objects.equals(RecordingOptionExtraTime, that.RecordingOptionExtraTime) &&
                Objects.equals(SharedRefID, that.SharedRefID) &&
                Objects.equals(IsScheduledRecording, that.IsScheduledRecording);
    }

    /**
     * This method does not reset, so fields not assigned here keep values from earlier updates.
     * The program's channel must exist in the repository, because channel.providerId is read
     * without a null check. AppManager.appDependencies must be a ConnectComponentImpl for the cast
     * to succeed.
     */
    public void updateOttProgramData(ProgramData program) {
        EpgChannel channel = AppManager.mainController.getEpgRepository().getChannelById(program.channel_id);

        ContentName = program.name;
        ContentId = program.id;
        ProgramID = program.id;
        ChannelId = program.channel_id;
        ContentType_2 = ClientUtils.containsIgnoreCase("movies", program.category)
            ? "Live - OTT (Movie)"
            : "Live - OTT (Show)";
        ContentDuration = "0";
        ContentNetwork = StringUtils.joinList(program.provider_networks);

        ContentProviderID = channel.providerId;
        OttAppProvider applicationProvider = ((ConnectComponentImpl) AppManager.appDependencies).getOttAppProvider();
        // The display name and external id both come from the OTT provider and are keyed by the
        // channel's provider id.
        ProviderDisplayName  = applicationProvider.getDisplayName(ContentProviderID);
        LineUp = getFirstLineUp(channel.lineup);
        ExternalProviderId = applicationProvider.getExternalProviderId(ContentProviderID);
    }

    /**
     * This method does not reset, and AssetID, ProgramID and the series fields keep their earlier
     * values. genericGroupId stands in as the network, or "NA" when it is empty.
     */
    public void updateOttVODData(VideoOnDemandData vod, String genericGroupId) {
        final String NA_VALUE = "NA";

        ContentName = vod.name;
        ContentId = vod.id;


        ContentType_2 = ClientUtils.containsIgnoreCase("movies", vod.category)
            ? "VOD - OTT (Movie)"
            : "VOD - OTT (Show)";
        ContentDuration = Long.toString(vod.duration);
        ContentNetwork = StringUtils.isNotEmpty(genericGroupId) ? genericGroupId : NA_VALUE;

        ContentProviderID = vod.provider_id;
        OttAppProvider applicationProvider = ((ConnectComponentImpl) AppManager.appDependencies).getOttAppProvider();
        ProviderDisplayName  = applicationProvider.getDisplayName(ContentProviderID);
        LineUp = getFirstLineUp(vod.lineup);
        ExternalProviderId = applicationProvider.getExternalProviderId(ContentProviderID);
    }

    /**
     * This method does not reset. genericGroupId serves as the provider id for both OTT provider
     * lookups, and the lineup is a fixed value rather than one read from the series.
     */
    public void updateOttSeriesData(SeriesData series, String genericGroupId) {
        ContentName = series.name;
        SeriesID = series.id;
        ContentId = series.id;
        ContentType_2 = "VOD - OTT (Show)";
        ContentNetwork = series.network;

        ContentProviderID = genericGroupId;
        OttAppProvider applicationProvider = ((ConnectComponentImpl) AppManager.appDependencies).getOttAppProvider();
        ProviderDisplayName  = applicationProvider.getDisplayName(genericGroupId);
        LineUp = "bte2";
        ExternalProviderId = applicationProvider.getExternalProviderId(ContentProviderID);
    }

    /**
     * Returns the first lineup, or "" when the list has no items.
     */
    private String getFirstLineUp(List<String> lineUps) {
        if (StringUtils.hasItems(lineUps)) {
            return lineUps.get(0);
        }
        return "";
    }


    /**
     * Fill content info for a selected tile, using the tile's data source as ordering source.
     *
     * @param content selected tile content
     */
    public void fillTileSelectedContentInfo(ContentData content) {
        // VOD is checked first, so a VOD tile gets Organic ordering whatever its source type. The
        // recommendation, marketing and recorded branches update EventHub's currentContent
        // instance instead of calling through this reference. "Recording Tile" is a literal that
        // is not one of the Source labels. Any other tile goes through updateContentData, which
        // ends with Organic ordering.
        if (content.isVod()) {
            update(content.vodData, null);
        }else if (content.sourceType ==  ContentDataSource.Type.PROFILE_RECOMMENDATION){
            EventHub.getInstance().currentContent.update(content, ContentInfo.Source.RECOMMENDATION_TILE.getValue());
        }else if (content.sourceType ==  ContentDataSource.Type.MARKETING){
            EventHub.getInstance().currentContent.update(content, ContentInfo.Source.MARKETING_TILE.getValue());
        }else if (content.sourceType ==  ContentDataSource.Type.RECENTLY_RECORDED){
            EventHub.getInstance().currentContent.update(content, "Recording Tile");
        }else{
            updateContentData(content);
        }
    }

}
