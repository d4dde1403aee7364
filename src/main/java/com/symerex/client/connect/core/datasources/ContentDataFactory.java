/*
 * Converts the client's REST, EPG and aggregator models (tiles, content wrappers, programs,
 * series, VOD, channels, networks, shared refs, recordings, search hits and lite programs) into
 * the common ContentData model. fromContent and fromSearchResult check which field of their input
 * is non-null and hand it to the matching from* builder. The tile builders classify the item with
 * typeFromString and contentTypeOf, build SeriesData or ProgramData from the tile's own fields,
 * and turn each asset into a child through fromProgram or fromVod. Before that conversion, the
 * builders write tile or shared-ref metadata into the asset objects in place. fromVod also reads
 * the offer catalog held by the VendingManager singleton.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.ExtendedMetadata;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.Content;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefMemberAsset;
import com.symerex.client.rest.data.sharedref.SharedRefSearchHit;
import com.symerex.client.util.StringUtils;
import com.symerex.client.vending.VendingManager;
import app.offers.CatalogEntry;
import app.offers.OfferCache;
import tile.ActionButtonTile;
import tile.TileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All members are static, and the class keeps no state of its own. Each result therefore depends
 * only on the arguments, on TokenTranslationMaps, and (in fromVod) on the shared offer catalog.
 */
public final class ContentDataFactory {

    /**
     * Compares the input case-insensitively against each known ref-type name in a fixed order and
     * returns the first match. A null, empty or unmatched string falls through to UNKNOWN, because
     * equalsIgnoreCase(null) is false. For example, "Shared_Ref" gives SHARED_REF, while
     * "recording" gives UNKNOWN.
     */
    public static ContentData.Type typeFromString(final String inputType) {
        if(SERIES_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.SERIES;
        }

        if(CHANNEL_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.CHANNEL;
        }

        if(NETWORK_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.NETWORK;
        }

        if(PROGRAM_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.PROGRAM;
        }

        // Offer is matched against a literal rather than one of the constants below.
        if("offer".equalsIgnoreCase(inputType)) {
            return ContentData.Type.OFFER;
        }

        if(VOD_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.VOD;
        }

        if(EXTERNAL_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.EXTERNAL;
        }

        if(SHARED_REF_LOWER.equalsIgnoreCase(inputType)) {
            return ContentData.Type.SHARED_REF;
        }

        // Also reached for "recording", even though contentTypeOf accepts that ref type.
        return ContentData.Type.UNKNOWN;
    }

    /**
     * The category check runs first, so any ref type whose category list holds "movies" is classed
     * as MOVIE, even a vod with an episode em format. Category may be null; the clip branch
     * guards against that as the first check does.
     */
    public static ContentData.ContentType contentTypeOf(final String refType, final List<String> category, final String emFormat) {
        // if category is movie
        if(StringUtils.isNotEmpty(category) && category.contains("movies")) {
            return ContentData.ContentType.MOVIE;
        }

        // Ref types are compared ignoring case, but emFormat uses case-sensitive equals. Tracing
        // refType "VOD", category ["music"], emFormat "clip": the movies check fails, the vod
        // branch matches, "clip" equals CLIP, and "music" is present, giving MUSIC. With emFormat
        // "Clip", none of the equals checks match and the result is EPISODE.
        if(VOD_LOWER.equalsIgnoreCase(refType)) {
            if(EPISODE_LOWER.equals(emFormat)) {
                return ContentData.ContentType.EPISODE;
            }
            else if(SEGMENT.equals(emFormat)) {
                return ContentData.ContentType.SEGMENT;
            }
            else if(CLIP.equals(emFormat)) {
                // Like the movie check above, this reads category only when it is not null or
                // empty, so a vod clip with a null category list is classed as CLIP.
                if (StringUtils.isNotEmpty(category) && category.contains(MUSIC_LOWER))
                    return ContentData.ContentType.MUSIC;
                else
                    return ContentData.ContentType.CLIP;
            }
            else {
                // Also taken for "feature", an empty string or a null emFormat, since equals(null)
                // is false. This is why fromVod's feature subtype yields EPISODE unless the
                // category list holds "movies".
                return ContentData.ContentType.EPISODE; // assume episode is the default type
            }
        }
        else if(ContentDataFactory.SHARED_REF_LOWER.equalsIgnoreCase(refType) ||
                ContentDataFactory.PROGRAM_LOWER.equalsIgnoreCase(refType) ||
                ContentDataFactory.RECORDING.equalsIgnoreCase(refType)) {
            // Recording is accepted here although typeFromString maps it to UNKNOWN.
            return ContentData.ContentType.EPISODE;
        }
        else {
            // Channel, network, series, external, offer and null ref types all land here unless
            // the category list holds "movies".
            return ContentData.ContentType.UNKNOWN;
        }
    }

    /**
     * Builds a HEADER row in which the title holds the visible header text and contentId holds the
     * group name. Subheading, secondaryLabel and refType are set to empty strings rather than left
     * at their defaults.
     */
    public static ContentDataAlias createHeader(final String header, final String groupName) {
        ContentDataAlias content = new ContentDataAlias();
        content.title = header;
        content.contentId = groupName;
        content.subheading = "";
        content.secondaryLabel = "";
        content.refType = "";

        content.dataType = ContentData.Type.HEADER;

        return content;
    }

    /**
     * Overwrites eight program fields with the tile's values every time, so a null on the tile
     * replaces whatever the program held. fromTile calls this both for asset programs and for the
     * program it builds itself.
     */
    public static void copyTileToProgram(final ProgramData program, final Tile tile) {
        program.category = tile.category;
        program.genre_list = tile.genre_list;
        program.year = tile.year;
        program.series_id = tile.series_id;
        program.series_name = tile.series_name;
        program.season_number = tile.season_number;
        program.episode_number = tile.episode_number;
        program.child_protection_rating = tile.child_protection_rating;

        // The air date is replaced only when the tile has text, and it is parsed with
        // Long.valueOf. A non-numeric string throws NumberFormatException; blank text leaves the
        // program's current value.
        if(StringUtils.hasText(tile.original_air_date)) {
            program.original_air_date = Long.valueOf(tile.original_air_date);
        }
    }

    /**
     * Same field copy as copyTileToProgram, but reading the REST Tile through its getters. Used by
     * the tile branch of fromContent.
     */
    public static void copyRestTileToProgram(final ProgramData program, final com.symerex.client.rest.data.Tile tile) {
        program.category = tile.getCategory();
        program.genre_list = tile.getGenreList();
        program.year = tile.getYear();
        program.series_id = tile.getSeriesId();
        program.series_name = tile.getSeriesName();
        program.season_number = tile.getSeasonNumber();
        program.episode_number = tile.getEpisodeNumber();
        program.child_protection_rating = tile.getChildProtectionRating();

        if(StringUtils.hasText(tile.getOriginalAirDate())) {
            program.original_air_date = Long.valueOf(tile.getOriginalAirDate());
        }
    }

    /**
     * Checks the wrapper's fields in a fixed precedence, and the first non-null one decides the
     * builder. A wrapper that holds both program and series data is therefore built as a program.
     * Returns null when none of the fields is set.
     */
    public static ContentData fromContent(final Content content, final Boolean allowVod) {
        if (content.getProgramData() != null) {
            return fromProgram(content.getProgramData());

        } else if (content.getSeriesData() != null) {
            return fromSeries(content.getSeriesData());

        } else if (content.getVodData() != null && allowVod) {
            return fromVod(content.getVodData());

        } else if (content.getNetwork() != null) {
            return fromNetwork(content.getNetwork());

        } else if (content.getChannelData() != null) {
            // ChannelData is wrapped in a new EpgChannel because fromChannel reads the EPG form.
            return fromChannel(new EpgChannel(content.getChannelData()));

        } else if (content.getSharedRef() != null) {
            return fromSharedRef(content.getSharedRef());
        } else if (content.getTileItem() != null) {
            com.symerex.client.rest.data.Tile tile = content.getTileItem();
            ContentData data;

            ContentData.Type refType = ContentDataFactory.typeFromString(tile.getRefType());

            data = new ContentData();
            data.contentId = tile.getRefId();
            data.title = tile.getName();
            data.dataType = refType;
            // The kind is computed from the raw ref type string, so casing differences in the tile
            // are tolerated here as well.
            data.contentKind = ContentDataFactory.contentTypeOf(tile.getRefType(), tile.getCategory(), tile.getEmFormat());

            data.skuIds = tile.getSkuIds();
            // Subheading carries the thumbnail id. secondaryLabel, set further down, carries the
            // first thumbnail format, the same pairing the other builders use.
            data.subheading = tile.getThumbnailId();
            data.images = tile.getImages();

            data.refType = tile.getRefType();
            // Subtype normally holds the tile's network. For a network tile it becomes the tile
            // name instead, so a tile with ref type "Network" and name "X" gets subtype "X".
            data.subtype = tile.getNetwork();
            if(ContentDataFactory.NETWORK_LOWER.equalsIgnoreCase(tile.getRefType()))
                data.subtype = tile.getName();

            data.providerNetworks = tile.getProviderNetworks();
            data.categories = tile.getCategory();
            data.emFormat = tile.getEmFormat();

            // The group key defaults to the tile's series id. Series tiles override it with their
            // own ref id, so a series tile with ref id "s1" and an episode tile with series id
            // "s1" share the key "s1".
            data.groupKey = tile.getSeriesId();
            data.seriesName = tile.getSeriesName();

            if(ContentDataFactory.SERIES_LOWER.equalsIgnoreCase(tile.getRefType())) {
                data.groupKey = tile.getRefId();
                data.seriesName = tile.getName();

                // Gives series tiles a seriesData object like the one fromSeries produces. Network
                // and latest start of availability are not copied into it.
                final SeriesData series = new SeriesData();
                series.id = tile.getRefId();
                series.type = tile.getRefType();
                series.name = tile.getName();
                series.description = tile.getDescription();
                series.thumbnail_id = tile.getThumbnailId();
                series.thumbnail_formats = tile.getThumbnailFormatList();
                series.sku_ids = tile.getSkuIds();
                series.offers = tile.getOffers();
                series.child_protection_rating = tile.getChildProtectionRating();
                series.images = tile.getImages();
                series.audio_lang = tile.getAudioLang();
                series.provider_networks = tile.getProviderNetworks();
                series.category = tile.getCategory();
                series.media = tile.getMedia();

                data.seriesData = series;
            }

            // The chained assignment gives sortOrder and duration the same tile duration.
            data.sortOrder = data.duration = tile.getDuration();

            if(StringUtils.hasItems(tile.getThumbnailFormatList())) {
                data.secondaryLabel = tile.getThumbnailFormatList().get(0);
            }

            // Parsed with Long.parseLong, so non-numeric text throws NumberFormatException.
            // Without text, startOfAvailability keeps its default.
            if(StringUtils.hasText(tile.getStartOfAvailability())) {
                data.startOfAvailability = Long.parseLong(tile.getStartOfAvailability());
            }

            // The assets path and the program path below are exclusive. A program tile that has
            // assets gets children but no programData.
            if(StringUtils.isNotEmpty(tile.getAssets())) {
                data.children = new ArrayList<>(tile.getAssets().size());

                for (SharedRefMemberAsset member : tile.getAssets()) {
                    final SharedRefMemberAsset.Asset asset = member.asset;
                    ContentData content2 = null;

                    // Tile metadata is written into the asset's own ProgramData before conversion,
                    // so the tile's asset list holds the altered objects afterwards.
                    if (asset.program != null) {
                        ContentDataFactory.copyRestTileToProgram(asset.program, tile);
                        content2 = ContentDataFactory.fromProgram(asset.program);
                    } else if (asset.vod != null) {
                        // Five fields are copied unconditionally. The air date, season and episode
                        // are parsed from strings only when they have text; for example, season
                        // "3" becomes Integer 3, and non-numeric text throws
                        // NumberFormatException.
                        asset.vod.category = tile.getCategory();
                        asset.vod.genre_list = tile.getGenreList();
                        asset.vod.year = tile.getYear();
                        asset.vod.series_id = tile.getSeriesId();
                        asset.vod.series_name = tile.getSeriesName();

                        if (StringUtils.hasText(tile.getOriginalAirDate())) {
                            asset.vod.original_air_date = Long.valueOf(tile.getOriginalAirDate());
                        }

                        if (StringUtils.hasText(tile.getSeasonNumber())) {
                            asset.vod.season_number = Integer.valueOf(tile.getSeasonNumber());
                        }

                        if (StringUtils.hasText(tile.getEpisodeNumber())) {
                            asset.vod.episode_number = Integer.valueOf(tile.getEpisodeNumber());
                        }

                        content2 = ContentDataFactory.fromVod(asset.vod);
                        // After fromVod, subtype and provider networks are replaced with the
                        // tile's values, overriding those taken from the VOD record.
                        content2.subtype = tile.getNetwork();
                        content2.providerNetworks = tile.getProviderNetworks();
                    }

                    data.children.add(content2);
                }
            }

            /*
             * If there are no assets, but there is a program, populate from that...
             */
            else if(ContentDataFactory.PROGRAM_LOWER.equalsIgnoreCase(tile.getRefType())) {
                // The program is filled first by copyRestTileToProgram and then by the remaining
                // fields. Both sets of fields are distinct, so neither step overwrites the other.
                final ProgramData program = new ProgramData();
                ContentDataFactory.copyRestTileToProgram(program, tile);
                program.id = tile.getRefId();
                program.type = tile.getRefType();
                program.name = tile.getName();
                program.description = tile.getDescription();
                program.thumbnail_id = tile.getThumbnailId();
                program.thumbnail_formats = tile.getThumbnailFormatList();
                program.sku_ids = tile.getSkuIds();
                program.offers = tile.getOffers();
                program.channel_id = tile.getChannelId();
                program.duration = tile.getDuration();
                program.drm_rights = tile.getDrmRights();
                program.child_protection_rating = tile.getChildProtectionRating();
                program.images = tile.getImages();
                program.is_location_chk_reqd = tile.isLocationChkReqd();
                program.is_catchup_enabled = tile.isCatchupEnabled();
                program.is_startover_enabled = tile.isStartoverEnabled();
                program.catchup_duration = tile.getCatchupDuration();
                program.is_timeshift_enabled = tile.isTimeshiftEnabled();
                program.timeshift_duration = tile.getTimeshiftDuration();
                program.is_recording_enabled = tile.isRecordingEnabled();

                List<ExtendedMetaData> extMetadatas = new ArrayList<>();
                // Each tile metadata pair becomes an ExtendedMetaData whose value list holds
                // exactly that one value. This matches the list-valued shape that fromVod scans.
                for (ExtendedMetadata extMetadata : tile.getMetaData()) {
                    ExtendedMetaData extendedMetadata = new ExtendedMetaData();
                    extendedMetadata.fieldName = extMetadata.getFieldName();
                    extendedMetadata.fieldValue = Collections.singletonList(extMetadata.getFieldValue());
                    extMetadatas.add(extendedMetadata);
                }

                program.extended_metadata_attribute = extMetadatas;
                program.suspension_time = tile.getSuspensionTime();
                program.audio_lang = tile.getAudioLang();
                program.start_time = tile.getStartTime();
                program.end_time = tile.getEndTime();
                program.provider_networks = tile.getProviderNetworks();

                data.programData = program;
            }

            // Audio language and metadata root id are set for tiles on either path, and for tiles
            // on neither.
            data.audioLang = tile.getAudioLang();
            data.metadataRootId = tile.getMetadataRootId();

            return data;
        }

        // Reached only when none of the wrapper's fields is set.
        return null;
    }

    /**
     * The EPG channel supplies the id, thumbnail, name, SKUs and categories. The rest needs the
     * underlying ChannelData; when it is null, images, audio language, lineup, provider id and
     * secondaryLabel keep their defaults.
     */
    @SuppressWarnings("deprecation")
    public static ContentData fromChannel(final EpgChannel epgChannel) {
        final ContentData data = new ContentData();
        data.dataType = ContentData.Type.CHANNEL;
        data.refType = ContentDataFactory.CHANNEL_LOWER;
        data.contentId = epgChannel.channelId;
        data.subheading = epgChannel.thumbnailId;
        data.title = epgChannel.name;
        data.channelData = epgChannel;
        data.skuIds = epgChannel.skuIds;
        data.categories = epgChannel.category;

        final ChannelData chan = epgChannel.channelData;

        if(chan == null) {
            return data;
        }

        data.images = chan.images;
        // Reset to an empty string, then replaced by the first thumbnail format when there is one.
        data.secondaryLabel = "";

        if(StringUtils.hasItems(chan.thumbnail_formats)) {
            data.secondaryLabel = chan.thumbnail_formats.get(0);
        }

        data.audioLang = chan.audio_lang;
        data.lineup = chan.lineup;
        data.providerId = chan.provider_id;

        return data;
    }

    /**
     * Delegates with no program and processing false, so the result is baseFromRecording's output
     * with processing cleared.
     */
    public static ContentData fromRecording(final com.symerex.client.rest.data.Recording recording) {
        return fromRecordingWithProgram(recording, null, false);
    }

    /**
     * Starts from the recording's base fields and, when a program is given, overlays its metadata.
     * Group key, series name and images then come from the program even if the recording had its
     * own.
     */
    public static ContentData fromRecordingWithProgram(final com.symerex.client.rest.data.Recording recording,
                                                       final ProgramData program, final boolean processing) {
        final ContentData data = ContentDataFactory.baseFromRecording(recording);
        data.processing = processing;

        if(program != null) {
            data.images = program.images;
            data.startOfAvailability = program.start_of_availability;

            data.programData = program;

            data.providerNetworks = program.provider_networks;
            data.year = program.year;
            data.metadataRootId = program.metadata_root_id;

            data.groupKey = program.series_id;
            data.seriesName = program.series_name;

            // The program thumbnail is used only when StringUtils.isEmpty reports the recording's
            // thumbnail id empty. For example, recording id "" and program thumbnail "t9" with
            // formats ["JPG"] give subheading "t9" and secondaryLabel "JPG". A recording with a
            // thumbnail keeps both of its own values.
            if(StringUtils.isEmpty(data.subheading)) {
                data.subheading = program.thumbnail_id;

                if (StringUtils.hasItems(program.thumbnail_formats)) {
                    data.secondaryLabel = program.thumbnail_formats.get(0);
                }
            }

            data.genres = program.genre_list;
            data.label = program.organization;
        }

        return data;
    }

    /**
     * Title and series name come from the translator functions registered under "title" and
     * "series_name", whose results are cast to String. No content kind is set.
     */
    public static ContentData fromLiteProgram(final LiteProgramData program) {
        ContentData content = new ContentData();
        content.dataType = ContentData.Type.PROGRAM;
        content.refType = ContentDataFactory.PROGRAM_LOWER;
        content.title = (String) TokenTranslationMaps.translators.get("title").call(program);
        content.contentId = program.id;
        content.seriesName = (String) TokenTranslationMaps.translators.get("series_name").call(program);
        content.groupKey = program.seriesId;
        content.liteProgramData = program;
        // Duration is derived as end minus start, in whatever unit those fields hold; for example,
        // start 1000 and end 4600 give 3600. The value is also used as the sort order.
        content.sortOrder = content.duration = program.endTime - program.startTime;

        return content;
    }

    /**
     * The id comes from the network field, and the title and subtype come from the name. The ref
     * type is empty rather than NETWORK_LOWER.
     */
    public static ContentData fromNetwork(final NetworkData networkData) {
        final ContentData data = new ContentData();
        data.dataType = ContentData.Type.NETWORK;
        data.subtype = networkData.name;
        data.title = data.subtype;
        data.refType = "";
        data.contentId = networkData.network;
        // Takes the first image's id. The label below takes that image's first format only when
        // both lists have items, and an empty string otherwise.
        data.subheading = StringUtils.hasItems(networkData.images) ? networkData.images.get(0).id : "";
        data.secondaryLabel = StringUtils.hasItems(networkData.images) && StringUtils.hasItems(networkData.images.get(0).formats) ?
                                                    networkData.images.get(0).formats.get(0) : "";

        return data;
    }

    /**
     * The kind comes from ContentDataUtils.getContentTypeFor(category) rather than contentTypeOf.
     * Title, series name, thumbnail id and thumbnail format are read through
     * TokenTranslationMaps.translate by key instead of directly from the fields. Every program
     * conversion in this class, including asset children, goes through here.
     */
    public static ContentData fromProgram(final ProgramData programData) {
        final ContentData data = new ContentData();
        data.dataType = ContentData.Type.PROGRAM;
        data.refType = ContentDataFactory.PROGRAM_LOWER;
        data.contentKind = ContentDataUtils.getContentTypeFor(programData.category);
        data.title = TokenTranslationMaps.translate(programData, "title");
        data.contentId = programData.id;
        data.seriesName = TokenTranslationMaps.translate(programData, "series_name");

        data.providerNetworks = programData.provider_networks;

        data.images = programData.images;
        data.groupKey = programData.series_id;
        data.programData = programData;
        data.categories = programData.category;
        data.skuIds = programData.sku_ids;
        data.sortOrder = data.duration = programData.duration;
        data.runtime = programData.runtime;
        data.year = programData.year;
        data.subheading = TokenTranslationMaps.translate(programData, "thumbnail_id");
        data.secondaryLabel = TokenTranslationMaps.translate(programData, "thumbnail_format");
        data.audioLang = programData.audio_lang;
        data.metadataRootId = programData.metadata_root_id;
        data.providerId = programData.provider_id;
        data.lineup = programData.lineup;
        data.isExclusive = programData.is_exclusive;

        return data;
    }

    /**
     * A shared ref takes precedence, then series, program, VOD and channel. Unlike fromContent, a
     * result with none of these set throws instead of returning null.
     */
    public static ContentData fromSearchResult(final SearchHitDetails.Result result) {
        if (result.shared_ref != null) {
            final SharedRefSearchHit resultRef = result.shared_ref;
            final ContentData data = new ContentData();
            data.contentId = resultRef.id;
            data.refType = ContentDataFactory.SHARED_REF_LOWER;
            // The type is SHARED_REF_SEARCH_HIT, not SHARED_REF, and no member contents are built;
            // the raw assets are kept in data.hintedAssetRefs.
            data.dataType = ContentData.Type.SHARED_REF_SEARCH_HIT;
            data.contentKind = ContentDataUtils.getContentTypeFor(resultRef.category);
            data.year = resultRef.year;

            data.sharedRef = resultRef;
            data.contentId = resultRef.id;
            data.title = resultRef.name;
            data.groupKey = resultRef.series_id;
            data.seriesName = resultRef.series_name;
            data.providerNetworks = resultRef.provider_networks;
            data.subheading = resultRef.thumbnail_id;

            if (StringUtils.hasItems(resultRef.thumbnail_formats)) {
                data.secondaryLabel = resultRef.thumbnail_formats.get(0);
            }

            data.images = resultRef.images;
            data.categories = resultRef.category;
            // The raw asset list is kept as hintedAssetRefs, and children is left unset.
            data.hintedAssetRefs = resultRef.assets;
            data.audioLang = resultRef.audio_lang;
            data.runtime = resultRef.runtime;
            data.providerId = resultRef.provider_id;

            return data;
        }
        else if (result.series != null) {
            return fromSeries(result.series);
        } else if (result.program != null) {
            return fromProgram(result.program);
        } else if (result.vod != null) {
            return fromVod(result.vod);
        } else if (result.channel != null) {
            return fromChannel(new EpgChannel(result.channel));
        }

        // IllegalArgumentException for a result with none of the five fields set.
        throw new IllegalArgumentException("Unknown data type for Search result.");
    }

    /**
     * The series id serves as both contentId and groupKey, and the series name as both title and
     * seriesName, so the series and its episodes group under one key.
     */
    public static ContentData fromSeries(final SeriesData seriesData) {
        final ContentData data = new ContentData();
        data.title = seriesData.name;
        data.dataType = ContentData.Type.SERIES;
        data.subtype = seriesData.network;
        data.providerNetworks = seriesData.provider_networks;
        data.groupKey = seriesData.id;
        data.seriesName = data.title;
        data.subheading = seriesData.thumbnail_id;

        if(StringUtils.hasItems(seriesData.thumbnail_formats)) {
            data.secondaryLabel = seriesData.thumbnail_formats.get(0);
        }

        data.categories = seriesData.category;
        data.contentId = seriesData.id;
        data.images = seriesData.images;
        // A null latest start of availability becomes 0, so the field always receives a number.
        data.startOfAvailability = seriesData.latest_start_of_availability != null ? seriesData.latest_start_of_availability : 0;
        data.refType = ContentDataFactory.SERIES_LOWER;
        data.skuIds = seriesData.sku_ids;
        data.seriesData = seriesData;
        data.audioLang = seriesData.audio_lang;
        data.metadataRootId = seriesData.metadata_root_id;
        data.isExclusive = seriesData.is_exclusive;

        return data;
    }

    /**
     * Builds a minimal SERIES_RECORDING row with the "recording" ref type. No content kind, images
     * or thumbnail are set.
     */
    public static ContentData fromSeriesRecording(final SeriesRecording seriesRecording) {
        final ContentData data = new ContentData();
        data.dataType = ContentData.Type.SERIES_RECORDING;
        data.refType = ContentDataFactory.RECORDING;
        data.contentId = seriesRecording.id;
        data.title = seriesRecording.name;
        data.groupKey = seriesRecording.series_id;
        data.seriesName = data.title;
        data.seriesRecording = seriesRecording;

        return data;
    }

    /**
     * Shared refs fall back to "PNG" when no thumbnail format is given. Children are built from
     * the assets, which must be non-null because their size is read without a check.
     */
    public static ContentData fromSharedRef(final SharedRef sharedRef) {
        final ContentData data = new ContentData();
        data.dataType = ContentData.Type.SHARED_REF;
        data.refType = ContentDataFactory.SHARED_REF_LOWER;
        data.contentKind = ContentDataUtils.getContentTypeFor(sharedRef.category);
        data.title = sharedRef.name;
        data.contentId = sharedRef.id;
        data.subheading = sharedRef.thumbnail_id;
        data.secondaryLabel = StringUtils.hasItems(sharedRef.thumbnail_formats) ? sharedRef.thumbnail_formats.get(0) : "PNG";
        data.images = sharedRef.images;
        data.subtype = sharedRef.network;
        data.providerNetworks = sharedRef.provider_networks;
        data.groupKey = sharedRef.series_id;
        data.seriesName = sharedRef.series_name;
        data.categories = sharedRef.category;
        data.year = sharedRef.year;

        data.sharedRef = sharedRef;
        data.runtime = sharedRef.runtime;
        data.children = new ArrayList<>(sharedRef.assets.size());

        for (SharedRefMemberAsset member : sharedRef.assets) {
            final SharedRefMemberAsset.Asset asset = member.asset;
            ContentData content = null;

            if (asset.program != null) {
                // Ten metadata fields of the shared ref are written into each asset program in
                // place before conversion, so the shared ref's assets hold the altered programs
                // afterwards.
                asset.program.category = sharedRef.category;
                asset.program.genre_list = sharedRef.genre_list;
                asset.program.year = sharedRef.year;
                asset.program.series_id = sharedRef.series_id;
                asset.program.series_name = sharedRef.series_name;
                asset.program.season_number = sharedRef.season_number;
                asset.program.episode_number = sharedRef.episode_number;
                asset.program.original_air_date = sharedRef.original_air_date;
                asset.program.metadata_root_id = sharedRef.metadata_root_id;
                asset.program.provider_id = sharedRef.provider_id;
                content = ContentDataFactory.fromProgram(asset.program);

            } else if (asset.vod != null) {
                // VOD assets get seven fields directly, but not provider_id.
                asset.vod.category = sharedRef.category;
                asset.vod.genre_list = sharedRef.genre_list;
                asset.vod.year = sharedRef.year;
                asset.vod.series_id = sharedRef.series_id;
                asset.vod.series_name = sharedRef.series_name;
                asset.vod.original_air_date = sharedRef.original_air_date;
                asset.vod.metadata_root_id = sharedRef.metadata_root_id;

                // The shared ref holds season and episode as strings, while the VOD holds
                // Integers. Parsing uses Integer.valueOf, so "3" becomes 3 and non-numeric text
                // throws NumberFormatException.
                if (StringUtils.hasText(sharedRef.season_number)) {
                    asset.vod.season_number = Integer.valueOf(sharedRef.season_number);
                }

                if (StringUtils.hasText(sharedRef.episode_number)) {
                    asset.vod.episode_number = Integer.valueOf(sharedRef.episode_number);
                }

                content = ContentDataFactory.fromVod(asset.vod);
            }

            // Assets holding neither a program nor a VOD are left out, so the child count can be
            // lower than the asset count.
            if (content != null) {
                data.children.add(content);
            }
        }

        data.audioLang = sharedRef.audio_lang;
        data.metadataRootId = sharedRef.metadata_root_id;
        data.providerId = sharedRef.provider_id;
        data.lineup = sharedRef.lineup;

        return data;
    }

    /**
     * Builds a row from an aggregator tile, keeping the tile itself on the result. External tiles
     * can become SERVICE or ACTION_BUTTON rows, and the remaining fields follow the same rules as
     * the tile branch of fromContent.
     */
    public static ContentData fromTile(final Tile tile) {
        final ContentData data;

        ContentData.Type refType = ContentDataFactory.typeFromString(tile.ref_type);

        data = new ContentData();
        data.contentId = tile.ref_id;
        data.title = tile.name;
        data.dataType = refType;
        data.contentKind = ContentDataFactory.contentTypeOf(tile.ref_type, tile.category, tile.em_format);
        data.tile = tile;

        // External tiles can take their title from the "name" extended property. The "type"
        // property then picks SERVICE or ACTION_BUTTON and replaces dataType. Any other type
        // leaves the row EXTERNAL with no typedData.
        if(ContentData.Type.EXTERNAL == refType) {
            // This inner check always holds, since data.dataType was just set to refType.
            if(ContentData.Type.EXTERNAL == data.dataType) {
                final String newName = tile.getExtendedProperty("name");
                if(newName != null) {
                    data.title = newName;
                }
            }

            final String type = tile.getExtendedProperty("type");
            // The match against the ExternalType name ignores case. A missing type property is
            // null and matches neither type.
            if(Tile.ExternalType.SERVICE.getName().equalsIgnoreCase(type)) {
                data.typedData = new TileInfo(tile);
                data.dataType = ContentData.Type.SERVICE;
            }
            else if(Tile.ExternalType.ACTION_BUTTON.getName().equalsIgnoreCase(type)) {
                // Each missing property is replaced with an empty string, so ActionButtonTile
                // always receives four non-null strings.
                String name = tile.getExtendedProperty("name");

                if(name == null) {
                    name = "";
                }

                String redirectURL = tile.getExtendedProperty("tile_query");
                if(redirectURL == null) {
                    redirectURL = "";
                }

                String templateType = tile.getExtendedProperty("template");
                if(templateType == null) {
                    templateType = "";
                }

                String searchRefTypes = tile.getExtendedProperty("search_ref_types");
                if(searchRefTypes == null) {
                    searchRefTypes = "";
                }

                data.typedData = new ActionButtonTile(name, redirectURL, templateType, searchRefTypes);
                data.dataType = ContentData.Type.ACTION_BUTTON;
            }
        }

        // These common fields are set after the external handling, which leaves the title and
        // dataType chosen above in place.
        data.skuIds = tile.sku_ids;
        data.subheading = tile.thumbnail_id;
        data.images = tile.images;

        // The ref type keeps the tile's raw string and casing. Most other builders here set the
        // lowercase constant instead.
        data.refType = tile.ref_type;
        data.subtype = tile.network;
        if(ContentDataFactory.NETWORK_LOWER.equalsIgnoreCase(tile.ref_type))
            data.subtype = tile.name;
        data.providerNetworks = tile.provider_networks;
        data.categories = tile.category;
        data.emFormat = tile.em_format;

        data.groupKey = tile.series_id;
        data.seriesName = tile.series_name;

        if(ContentDataFactory.SERIES_LOWER.equalsIgnoreCase(tile.ref_type)) {
            data.groupKey = tile.ref_id;
            data.seriesName = tile.name;

            final SeriesData series = new SeriesData();
            series.id = tile.ref_id;
            series.type = tile.ref_type;
            series.name = tile.name;
            series.description = tile.description;
            series.thumbnail_id = tile.thumbnail_id;
            series.thumbnail_formats = tile.thumbnail_format_list;
            series.sku_ids = tile.sku_ids;
            series.offers = tile.offers;
            series.child_protection_rating = tile.child_protection_rating;
            series.images = tile.images;
            series.audio_lang = tile.audio_lang;
            series.provider_networks = tile.provider_networks;
            series.category = tile.category;
            series.media = tile.media;

            data.seriesData = series;
        }

        // Sort order and duration both take the tile duration.
        data.sortOrder = data.duration = tile.duration;

        if(StringUtils.hasItems(tile.thumbnail_format_list)) {
            data.secondaryLabel = tile.thumbnail_format_list.get(0);
        }

        if(StringUtils.hasText(tile.start_of_availability)) {
            data.startOfAvailability = Long.parseLong(tile.start_of_availability);
        }

        // As in fromContent, the assets path and the program path are exclusive. Every asset adds
        // an entry to children.
        if(StringUtils.isNotEmpty(tile.assets)) {
            data.children = new ArrayList<ContentData>(tile.assets.size());

            for(SharedRefMemberAsset member : tile.assets) {
                final SharedRefMemberAsset.Asset asset = member.asset;
                ContentData content = null;

                if(asset.program != null) {
                    ContentDataFactory.copyTileToProgram(asset.program, tile);
                    content = ContentDataFactory.fromProgram(asset.program);
                }
                else if(asset.vod != null) {
                    asset.vod.category = tile.category;
                    asset.vod.genre_list = tile.genre_list;
                    asset.vod.year = tile.year;
                    asset.vod.series_id = tile.series_id;
                    asset.vod.series_name = tile.series_name;

                    if(StringUtils.hasText(tile.original_air_date)) {
                        asset.vod.original_air_date = Long.valueOf(tile.original_air_date);
                    }

                    if(StringUtils.hasText(tile.season_number)) {
                        asset.vod.season_number = Integer.valueOf(tile.season_number);
                    }

                    if(StringUtils.hasText(tile.episode_number)) {
                        asset.vod.episode_number = Integer.valueOf(tile.episode_number);
                    }

                    content = ContentDataFactory.fromVod(asset.vod);
                    // The tile's network and provider networks replace those of the VOD record
                    // after conversion.
                    content.subtype = tile.network;
                    content.providerNetworks = tile.provider_networks;
                }

                data.children.add(content);
            }
        }

        /*
         * If there are no assets, but there is a program, populate from that...
         */
        else if(ContentDataFactory.PROGRAM_LOWER.equalsIgnoreCase(tile.ref_type)) {
            // Builds programData for asset-less program tiles. copyTileToProgram runs first, and
            // the direct copies that follow set other fields.
            final ProgramData program = new ProgramData();
            ContentDataFactory.copyTileToProgram(program, tile);
            program.id = tile.ref_id;
            program.type = tile.ref_type;
            program.name = tile.name;
            program.description = tile.description;
            program.thumbnail_id = tile.thumbnail_id;
            program.thumbnail_formats = tile.thumbnail_format_list;
            program.sku_ids = tile.sku_ids;
            program.offers = tile.offers;
            program.channel_id = tile.channel_id;
            program.duration = tile.duration;
            program.drm_rights = tile.drm_rights;
            program.child_protection_rating = tile.child_protection_rating;
            program.images = tile.images;
            program.is_location_chk_reqd = tile.is_location_chk_reqd;
            program.is_catchup_enabled = tile.is_catchup_enabled;
            program.is_startover_enabled = tile.is_startover_enabled;
            program.catchup_duration = tile.catchup_duration;
            program.is_timeshift_enabled = tile.is_timeshift_enabled;
            program.timeshift_duration = tile.timeshift_duration;
            program.is_recording_enabled = tile.is_recording_enabled;

            List<ExtendedMetaData> extMetadatas = new ArrayList<>();
            // Each attribute becomes an ExtendedMetaData holding a one-element value list.
            for (com.symerex.client.connect.core.aggregator.rest.ExtendedMetadata extMetadata : tile.extended_metadata_attributes) {
                ExtendedMetaData extendedMetadata = new ExtendedMetaData();
                extendedMetadata.fieldName = extMetadata.field_name;
                extendedMetadata.fieldValue = Collections.singletonList(extMetadata.field_value);
                extMetadatas.add(extendedMetadata);
            }

            program.extended_metadata_attribute = extMetadatas;
            program.suspension_time = tile.suspension_time;
            program.audio_lang = tile.audio_lang;
            program.start_time = tile.start_time;
            program.end_time = tile.end_time;
            program.provider_networks = tile.provider_networks;

            data.programData = program;
        }

        // Set for external, series, program and all other tiles alike.
        data.audioLang = tile.audio_lang;
        data.metadataRootId = tile.metadata_root_id;

        return data;
    }

    /**
     * Uses the VOD record's SKU ids when there are any. Otherwise it resolves them from the offer
     * ids through the vending catalog. The format subtype is taken from the em_format_ssi extended
     * metadata and fed into contentTypeOf.
     */
    public static ContentData fromVod(final VideoOnDemandData videoOnDemandData) {
        final ContentData data = new ContentData();
        data.contentId = videoOnDemandData.id;
        data.title = videoOnDemandData.name;
        data.dataType = ContentData.Type.VOD;
        data.refType = ContentDataFactory.VOD_LOWER;
        data.vodData = videoOnDemandData;
        data.subtype = videoOnDemandData.network;
        data.providerNetworks = videoOnDemandData.provider_networks;
        data.categories = videoOnDemandData.category;
        data.groupKey = videoOnDemandData.series_id;
        data.seriesName = videoOnDemandData.series_name;
        data.sortOrder = data.duration = videoOnDemandData.duration;
        data.runtime = videoOnDemandData.runtime;

        data.subheading = videoOnDemandData.thumbnail_id;
        if(StringUtils.hasItems(videoOnDemandData.thumbnail_formats)) {
            data.secondaryLabel = videoOnDemandData.thumbnail_formats.get(0);
        }
        data.images = videoOnDemandData.images;
        data.startOfAvailability = videoOnDemandData.start_of_availability;

        if(StringUtils.hasItems(videoOnDemandData.sku_ids)) {
            data.skuIds = videoOnDemandData.sku_ids;
        }

        // collect the SKUs of the offers from the offer catalog
        else {
            List<OfferInfo> offerInfoList = videoOnDemandData.offers;
            List<String> skuList = new ArrayList<>();

            if(StringUtils.isNotEmpty(offerInfoList)) {
                // The catalog comes from the VendingManager singleton, and the offersById
                // reference is read while holding offerCache.lock. With no cache, the catalog
                // stays null and no SKUs are found.
                OfferCache offerCache = VendingManager.getInstance().catalog;
                Map<String, CatalogEntry> catalog;
                if (offerCache != null) {
                    synchronized (offerCache.lock) {
                        catalog = offerCache.offersById;
                    }
                } else {
                    catalog = null;
                }

                // Offers missing from the catalog add nothing, and SKUs repeated across offers are
                // kept. For example, offers A and B, with only A in the catalog holding SKUs [s1,
                // s2], give [s1, s2].
                for (OfferInfo oi : offerInfoList) {
                    if (catalog != null && catalog.containsKey(oi.offer_id)) {
                        skuList.addAll(catalog.get(oi.offer_id).offer.sku);
                    }
                }
            }

            // In this branch skuIds becomes a list, empty when no SKUs were found, rather than
            // null.
            data.skuIds = skuList;
        }

        // Only the first entry whose name matches em_format_ssi (ignoring case) is read. Its
        // values are checked in priority order episode, segment, clip, feature, using exact
        // matches, so ["clip", "episode"] gives "episode". Unrecognised values give null, and the
        // absence of such an entry leaves an empty string.
        List<ExtendedMetaData> extMeta = videoOnDemandData.extended_metadata_attribute;
        String contentSubtype = "";
        if (extMeta != null) {
            for (ExtendedMetaData extMe : extMeta) {
                String fieldName = extMe.fieldName;
                List<String> fieldValue = extMe.fieldValue;
                if ("em_format_ssi".equalsIgnoreCase(fieldName)) {
                    if (fieldValue.contains(EPISODE_LOWER))
                        contentSubtype = EPISODE_LOWER;
                    else if (fieldValue.contains(SEGMENT))
                        contentSubtype = SEGMENT;
                    else if (fieldValue.contains(CLIP))
                        contentSubtype = CLIP;
                    else if (fieldValue.contains(FEATURE))
                        contentSubtype = FEATURE;
                    else
                        contentSubtype = null;
                    // Stops at the first em_format_ssi entry, so later entries with the same name
                    // are ignored.
                    break;
                }
            }
        }

        data.emFormat = contentSubtype;
        // Feature, empty and null subtypes fall to EPISODE in contentTypeOf unless the category
        // list holds "movies". For example, category ["movies"] with "clip" gives MOVIE.
        data.contentKind = ContentDataFactory.contentTypeOf(ContentDataFactory.VOD_LOWER, videoOnDemandData.category, contentSubtype);
        data.audioLang = videoOnDemandData.audio_lang;
        data.metadataRootId = videoOnDemandData.metadata_root_id;
        data.year = videoOnDemandData.year;
        data.providerId = videoOnDemandData.provider_id;
        data.lineup = videoOnDemandData.lineup;
        data.isExclusive = videoOnDemandData.is_exclusive;

        return data;
    }

    /**
     * Shared starting point for recording rows. The SKUs come from the recording's sku_id, and the
     * kind comes from its categories. fromRecordingWithProgram may later overwrite several of
     * these fields.
     */
    public static ContentData baseFromRecording(final com.symerex.client.rest.data.Recording recording) {
        final ContentData data = new ContentData();
        data.dataType = ContentData.Type.INDIVIDUAL_RECORDING;
        data.refType = ContentDataFactory.RECORDING;
        data.contentId = recording.id;
        data.title = recording.name;
        data.skuIds = recording.sku_id;
        data.groupKey = recording.series_id;
        data.seriesName = recording.series_name;
        data.categories = recording.category;
        data.contentKind = ContentDataUtils.getContentTypeFor(data.categories);
        data.recording = recording;
        data.subheading = recording.thumbnail_id;

        if(StringUtils.hasItems(recording.thumbnail_formats)) {
            data.secondaryLabel = recording.thumbnail_formats.get(0);
        }

        return data;
    }

    /**
     * Lowercase ref-type names, which typeFromString and contentTypeOf match ignoring case.
     */
    public static final String SERIES_LOWER = "series";
    public static final String CHANNEL_LOWER = "channel";
    public static final String NETWORK_LOWER = "network";
    public static final String EXTERNAL_LOWER = "external";
    public static final String SHARED_REF_LOWER = "shared_ref";

    // ContentType
    public static final String MUSIC_LOWER = "music";
    /**
     * Matched with case-sensitive equals in contentTypeOf, and against em_format_ssi values in
     * fromVod.
     */
    public static final String EPISODE_LOWER = "episode";

    public static final String PROGRAM_LOWER = "program";
    public static final String VOD_LOWER = "vod";
    /**
     * Em format values, compared with exact case in contentTypeOf and fromVod.
     */
    public static final String SEGMENT     = "segment";
    public static final String CLIP        = "clip";
    public static final String FEATURE     = "feature";

    /**
     * Recording rows use this as their ref type. contentTypeOf accepts it as EPISODE, while
     * typeFromString does not list it.
     */
    private static final String RECORDING                   = "recording";
}
