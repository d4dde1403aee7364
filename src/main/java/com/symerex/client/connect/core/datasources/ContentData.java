/*
 * Models one displayable content item, such as a channel, program, VOD, series, recording, offer
 * or shared reference, as public fields. dataType decides which payload (programData, tile,
 * recording, seriesRecording, vodData, typedData and others) the getters read, and each getter
 * falls back through those payloads in a fixed order. The time checks (isFuture, isAiringNow,
 * hasEnded and the catch-up and recording checks built on them) all compare
 * getStartTime/getEndTime with TimeUtils.now(). buildMetadataLines turns dataType and contentKind
 * into a format key, reads the matching format strings from the client config and fills their
 * tokens from this item.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.util.metadata.MapTokenLookup;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SeriesRecording;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.rest.data.sharedref.HintedAssetRef;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;
import com.symerex.client.vending.VendingManager;
import app.refresh.SearchEntry;
import tile.ActionButtonTile;
import tile.TileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ContentData {
    /**
     * Must be set before getChannelId, getOffers or buildMetadataLines is called, because a switch
     * on a null enum throws NullPointerException.
     */
    public Type dataType;
    /**
     * Read only by buildMetadataLines, which uses it to pick the episode, movie, clip, music or
     * vod format for program-like types.
     */
    public ContentType contentKind = ContentType.UNKNOWN;
    public String key;

    public String title;
    public String contentId;
    /**
     * Compared without regard to case: isVod checks for "vod", and the mappers check for "series".
     */
    public String refType;

    public String groupKey;
    public String label;
    public String subheading = "";
    public String secondaryLabel = "";
    public String subtitle;
    public String description;
    public String imageUrl;
    public String logoUrl;
    public String rating;
    /**
     * Boxed, so the Objects.equals calls in equals also cope with a null value.
     */
    public Long sortOrder = 0L;
    public Long rank = 0L;
    public long timestamp;
    public List<String> tags;
    public List<String> genres;

    public List<String> featured;
    public String subtype;

    public List<ContentData> children;
    /**
     * Carries the ActionButtonTile or TileInfo payload for the ACTION_BUTTON and SERVICE types;
     * getActionButton and getServiceData cast it.
     */
    public Object typedData;
    public EpgChannel channelData;
    public VideoOnDemandData vodData;
    public SeriesData seriesData;
    public ProgramData programData;
    public LiteProgramData liteProgramData;
    public SearchEntry offer;
    public List<String> categories;
    public List<HintedAssetRef> hintedAssetRefs;
    public SharedRefBaseObject sharedRef;
    public Recording recording;
    public SeriesRecording seriesRecording;
    public List<ImageData> images ;
    public Tile tile;
    public boolean promoted;
    public boolean hidden;
    public List<String> keywords;
    public String seriesName;
    public List<String> skuIds;
    public List<String> providerNetworks;
    public String audioLang;
    public String metadataRootId;
    public String year;
    public long startOfAvailability;
    public String providerId;
    public long duration;
    public String runtime;
    public List<String> lineup;
    public boolean isExclusive;
    public String emFormat;
    public boolean processing;
    /**
     * Returns null for any other dataType. Throws IllegalStateException when the type is
     * ACTION_BUTTON but typedData is null or of another class.
     */
    public ActionButtonTile getActionButton() {
        if (dataType == Type.ACTION_BUTTON) {
            if (typedData != null && typedData instanceof ActionButtonTile) {
                return (ActionButtonTile) typedData;
            } else {
                throw new IllegalStateException("Content data is of type 'Action Button' but no Action button data provided!");
            }
        }
        return null;
    }
    /**
     * Works the same way as getActionButton, but for the SERVICE type and a TileInfo payload.
     */
    public TileInfo getServiceData() {
        if (dataType == Type.SERVICE) {
            if (typedData != null && typedData instanceof TileInfo) {
                return (TileInfo) typedData;
            } else {
                throw new IllegalStateException("Content data is of type 'Service' but no service data provided!");
            }
        }
        return null;
    }

    /**
     * Part of both equals and hashCode, so the same item from two source types counts as two
     * items.
     */
    public ContentDataSource.Type sourceType = ContentDataSource.Type.UNKNOWN;



    public boolean isVod() {
        return "vod".equalsIgnoreCase(refType);
    }

    public boolean isRecording() {
        return dataType == Type.INDIVIDUAL_RECORDING || dataType == Type.SERIES_RECORDING;
    }

    public boolean isTbaProgram() {
        // contentId is read only for PROGRAM items, so a program must have a non-null contentId
        // here.
        return Type.PROGRAM == dataType && contentId.startsWith("_tba_");
    }

    /**
     * A channel is its own id. Programs prefer programData and then the tile. Recordings read
     * their own payload. Every other type, and any missing payload, gives "".
     */
    public String getChannelId() {
        switch (dataType) {
            case CHANNEL:
                return contentId;
            case PROGRAM:
                return programData != null ? programData.channel_id :
                        tile != null ? tile.channel_id : "";
            case SERIES_RECORDING:
                return seriesRecording != null ? seriesRecording.channel_id : "";
            case INDIVIDUAL_RECORDING:
                return recording != null ? recording.channel_id : "";
            case NETWORK:
            case OFFER:
            case VOD:
            case SERIES:
            case EXTERNAL:
            case SERVICE:
            case ACTION_BUTTON:
            case SHARED_REF:
            case SHARED_REF_SEARCH_HIT:
            case UNKNOWN:
            default:
                break;
        }
        return "";
    }

    public boolean isFuture() {
        long startTime = getStartTime();
        // A start time of 0 means the start is unknown, so such an item is never in the future.
        return startTime != 0L && startTime > TimeUtils.now();
    }

    public boolean isAiringNow() { // Is on air
        long startTime = getStartTime();
        long endTime = getEndTime();
        // A zero start or end time means the time is unknown. The end is exclusive: with start
        // 1000 and end 2000, now = 2000 gives false.
        if(startTime == 0 ||  endTime == 0) {
            return false;
        }
        long currentTimeMillis = TimeUtils.now();
        return startTime <= currentTimeMillis && currentTimeMillis < endTime;
    }

    public boolean hasEnded() {
        long endTime = getEndTime();
        // now == end counts as ended, which matches the exclusive end in isAiringNow.
        return endTime != 0L && endTime <= TimeUtils.now();
    }

    public String getSubtitle() {
        // The readers show the subtitle as the series' title; the factories keep that in seriesName.
        if (subtitle == null && seriesName != null) return seriesName;
        return subtitle != null ? subtitle : "";
    }

    public long getStartTime() {
        // Priority is programData, then tile, then recording, else 0. A non-null programData wins
        // even when its start_time is 0.
        return programData != null ? programData.start_time : (tile != null ? tile.start_time :
                (recording != null ? recording.start_time : 0));
    }

    public long getEndTime() {
        return programData != null ? programData.end_time : (tile != null ? tile.end_time :
                (recording != null ? recording.end_time : 0));
    }

    /**
     * Only a live program that has programData can come out unblocked. Traced with start 100 and
     * timeshift_duration 10: at now 105, 110 > 105 blocks it. At now 115 with recording_delay_sec
     * 60, 110 ≤ 115 and 15 ≤ 60, so it is not blocked. A disabled timeshift always blocks.
     */
    public Boolean isRecordingBlocked() {
        final long recordingStartTime = getStartTime();
        final boolean isRecordingBlocked;
        if (isLiveProgram() && programData != null) {
            boolean timeShiftEnabled = programData.is_timeshift_enabled;
            long timeShiftDuration = programData.timeshift_duration;
            long currentTime = TimeUtils.now();
            if ((!timeShiftEnabled || recordingStartTime + timeShiftDuration > currentTime) ||
                    currentTime - recordingStartTime > ServiceAccessor.getClientConfig().getLong("recording_delay_sec")) {
                isRecordingBlocked = true;
            } else {
                isRecordingBlocked = false;
            }
        } else {
            isRecordingBlocked = true;
        }
        return isRecordingBlocked;
    }

    /**
     * The id of this item's recording, else of the first stored recording of its shared
     * reference, else an empty string.
     */
    public String getRecordingId() {
        if (recording != null) {
            return recording.id;
        }
        // With no recording of its own, the item asks RecordingManager for the recordings stored
        // under getSharedRefId(), which may be "".
        List<String> ids = com.symerex.client.connect.core.recording.RecordingManager.INSTANCE.getRecordingIdsBySharedRefId(getSharedRefId());
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /**
     * Shared-ref types hold that id as contentId. Other types fall back through programData,
     * recording and vodData, else "".
     */
    public String getSharedRefId() {
        if (Type.SHARED_REF == dataType || Type.SHARED_REF_SEARCH_HIT == dataType) {
            return contentId;
        }
        return programData != null ? programData.shared_ref_id :
                recording != null ? recording.shared_ref_id :
                        vodData != null ? vodData.shared_ref_id :"";
    }

    public List<ContentData> getChildren() {
        if (StringUtils.hasItems(children)) {
            // A read-only view, so later changes to the field's list still show through. The empty
            // branch lets callers such as isAvailableInHintedRefs loop without a null check.
            return Collections.unmodifiableList(children);
        } else {
            return Collections.emptyList();
        }
    }

    public List<HintedAssetRef> getHintedAssetRefs() {
        if (StringUtils.hasItems(hintedAssetRefs)) {
            return Collections.unmodifiableList(hintedAssetRefs);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Unlike getChildren, this gives null, not an empty list, when images is unset.
     */
    public List<ImageData> getImages() {
        if (images == null) {
            return null;
        }
        return Collections.unmodifiableList(images);
    }

    /**
     * An OFFER item with no stored offer looks it up in VendingManager by contentId on every call.
     * The result is not kept in the field.
     */
    public SearchEntry getOffer() {
        if (offer == null && Type.OFFER == dataType) {
            return VendingManager.getInstance().getOffer(contentId);
        }
        return offer;
    }

    /**
     * SERIES prefers the tile over seriesData, the reverse of the other types.
     * INDIVIDUAL_RECORDING reads programData, not recording. Unlisted types give null.
     */
    public List<OfferInfo> getOffers() {
        switch (dataType) {
            case PROGRAM:
              return  programData != null ? programData.offers : tile != null ? tile.offers : null;
            case CHANNEL:
                return  channelData != null && channelData.channelData != null
                        ? channelData.channelData.offers : tile != null ? tile.offers : null;
            case SERIES:
               return tile != null ? tile.offers :
                       seriesData != null ? seriesData.offers : null;
            case VOD:
                return vodData != null ? vodData.offers : tile != null ? tile.offers : null;
            case INDIVIDUAL_RECORDING:
                return programData != null ? programData.offers : tile != null ? tile.offers : null;

            case UNKNOWN:
            case NETWORK:
            case SERIES_RECORDING:
            case ACTION_BUTTON:
            case EXTERNAL:
            case OFFER:
            case SERVICE:
            case SHARED_REF:
            case SHARED_REF_SEARCH_HIT:
                break;
        }
        return null;
    }

    /**
     * Returns true if this is a program that is airing now.
     * Both a start time and an end time must be set, or this will return false.
     */
    public boolean isLiveProgram() {
        return Type.PROGRAM == dataType && isAiringNow();
    }

    public List<String> getGenres() {
        return genres == null ? null : Collections.unmodifiableList(genres);
    }

    /**
     * Gives this item only when it is a live program that OttContentUtilsKt.hasLinearMedia
     * accepts, else null.
     */
    public ContentData getPlayableOrNull() {
        return isLiveProgram() &&
                OttContentUtilsKt.hasLinearMedia(this)
                ? this
                : null;
    }

    /**
     * A search hit counts as available if any hinted ref window holds now, with the start
     * inclusive and the end exclusive. A SHARED_REF counts if any child is airing. Other types use
     * their own airing check. Empty lists give false.
     */
    public boolean isAvailableInHintedRefs() {
        long currentTime = TimeUtils.now();
        if (Type.SHARED_REF_SEARCH_HIT == dataType ) {
            for ( HintedAssetRef hintedAssetRef : getHintedAssetRefs() ) {
                if (hintedAssetRef.start_time <= currentTime && currentTime < hintedAssetRef.end_time) {
                    return true;
                }
            }
        } else if (Type.SHARED_REF == dataType) {
            for (ContentData content : getChildren()){
                if (content.isAiringNow()){
                    return true;
                }
            }
        } else {
            return isAiringNow();
        }
        return false;
    }


    /**
     * Each entry is one format string from config with its tokens replaced by this item's values.
     */
    public List<String> buildMetadataLines() {
        // When formats are found, the list has at least this many entries. For example, 3 formats
        // give 3 filled lines plus 7 "".
        final int PLACEHOLDER_LIMIT = 10;

        String tokenKey = "";
        // Types with no case here, such as RECORDING or PAGE, keep tokenKey "", so the config is
        // not read and the padding list is returned.
        switch (dataType) {
            case CHANNEL:
                tokenKey = "channel";
                break;

            case PROGRAM:
            case UNKNOWN:
            case INDIVIDUAL_RECORDING:
            case ACTION_BUTTON:
            case SHARED_REF:
            case SHARED_REF_SEARCH_HIT:
            case HEADER:
                switch (contentKind) {
                    case EPISODE:
                        tokenKey = "episode";
                        break;

                    case MOVIE:
                        tokenKey = "movie";
                        break;

                    case CLIP:
                        tokenKey = "clip";
                        break;

                    case MUSIC:
                        tokenKey = "music";
                        break;

                    case SEGMENT:
                    case UNKNOWN:
                    default:
                        tokenKey = "vod";
                }
                break;

            case SERIES:
            case SERIES_RECORDING:
                tokenKey = "series";
                break;

            case VOD:
                // VODs in the "movies" genre use the movie format
                if (StringUtils.isNotEmpty(getGenres()) && getGenres().contains("movies")) {
                    tokenKey = "movie";
                } else {
                    tokenKey = "episode";
                }
                break;

            case OFFER:
                // getOffer() may query VendingManager, and it is called twice here. purchase_type
                // is compared without regard to case.
                if (getOffer() != null && "external_app".equalsIgnoreCase(getOffer().details.offer.purchase_type)){
                    tokenKey = "external_offer";
                } else {
                    tokenKey = "package";
                }
                break;
            case NETWORK:
                tokenKey = "network";
                break;
            case EXTERNAL:
                tokenKey = "external";
                break;
            case SERVICE:
                tokenKey = "service";
                break;
        }

        // Token values are looked up on this item through the DEFAULT translation map.
        final MapTokenLookup lookup = new MapTokenLookup(TokenTranslationMaps.DEFAULT, this);
        JSONArray sourceData = null;

        List<String> builtMetadata;

        // Get formatter list of strings from token
        if (StringUtils.hasText(tokenKey)) {
            JSONObject jsonRoot = ServiceAccessor.getClientConfig().getJsonObject("module_metadata_formats");
            // optJSONArray gives null when the key is missing or not an array, which leads to the
            // padding list below.
            sourceData = jsonRoot.optJSONArray(tokenKey);
        }

        // Interpret and populate formatted strings by provided
        // lookup key from the Client-Config if available
        if (sourceData != null) {
            // Only the initial capacity; a config with more than 10 formats still adds every line.
            final int limit = Math.max(sourceData.length(), PLACEHOLDER_LIMIT);
            builtMetadata = new ArrayList<>(limit);

            for (int i = 0 ; i < sourceData.length(); i++) {
                final String jsonValue = sourceData.optString(i);

                if (jsonValue != null) {
                    final String sourceValue = MetadataTemplate.replaceTokens(jsonValue, lookup);
                    builtMetadata.add(sourceValue);
                }
            }

            // Pad with empty lines up to the placeholder limit
            final int additionalPlaceholdersNeeded = PLACEHOLDER_LIMIT - builtMetadata.size();
            if (additionalPlaceholdersNeeded > 0) {
                for (int i = 0; i < additionalPlaceholdersNeeded; i++) {
                    builtMetadata.add("");
                }
            }

        } else {

            // Provide static list of empty metadata when formatter unavailable
            builtMetadata = MetadataTemplate.EMPTY_PADDING_LIST;

        }

        return builtMetadata;
    }

    /**
     * Only PROGRAM items can have catch-up; programData is preferred over the tile, else false.
     */
    public boolean isCatchupEnabled() {
        if (dataType == Type.PROGRAM) {
            if (programData != null) {
                return programData.is_catchup_enabled;
            } else if (tile != null) {
                return tile.is_catchup_enabled;
            }
            return false;
        }
        return false;
    }

    public boolean isStartoverEnabled() {
        if (dataType == Type.PROGRAM) {
            if (programData != null) {
                return programData.is_startover_enabled;
            } else if (tile != null) {
                return tile.is_startover_enabled;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentData that = (ContentData) o;
        return timestamp == that.timestamp && promoted == that.promoted
                && Objects.equals(subheading, that.subheading) && Objects.equals(secondaryLabel, that.secondaryLabel)
                && Objects.equals(images, that.images) && Objects.equals(title, that.title)
                && Objects.equals(contentId, that.contentId) && Objects.equals(sortOrder, that.sortOrder)
                && Objects.equals(rank, that.rank) && Objects.equals(tags, that.tags)
                && Objects.equals(refType, that.refType) && Objects.equals(groupKey, that.groupKey)
                && Objects.equals(featured, that.featured) && Objects.equals(genres, that.genres)
                && Objects.equals(label, that.label) && Objects.equals(key, that.key)
                && Objects.equals(subtitle, that.subtitle) && Objects.equals(description, that.description)
                && Objects.equals(children, that.children) && Objects.equals(hintedAssetRefs, that.hintedAssetRefs)
                && Objects.equals(imageUrl, that.imageUrl) && Objects.equals(logoUrl, that.logoUrl)
                && Objects.equals(vodData, that.vodData) && Objects.equals(channelData, that.channelData)
                && Objects.equals(programData, that.programData) && Objects.equals(seriesData, that.seriesData)
                && Objects.equals(tile, that.tile) && Objects.equals(offer, that.offer)
                && Objects.equals(recording, that.recording) && Objects.equals(seriesRecording, that.seriesRecording)
                && Objects.equals(sharedRef, that.sharedRef)
                && dataType == that.dataType && contentKind == that.contentKind && sourceType == that.sourceType
                && Objects.equals(keywords, that.keywords) && Objects.equals(subtype, that.subtype);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, contentId, refType, key, dataType, sourceType);
    }

    @Override
    public String toString() {
        return "ContentData{" +
                "Title='" + title + '\'' +
                ", Id='" + contentId + '\'' +
                ", RefType='" + refType + '\'' +
                ", Type=" + dataType +
                '}';
    }

    public boolean isCatchupPlayable() {
        // The program must both allow catch-up and have ended.
        return isCatchupEnabled() && hasEnded();
    }

    public boolean isCatchupWindowOnly() {
        // An ended program whose catch-up flag is off, or whose programData and tile are both
        // missing.
        return dataType == Type.PROGRAM &&
                hasEnded() &&
                !(programData != null ? programData.is_catchup_enabled : tile != null && tile.is_catchup_enabled);
    }

    public enum ContentType {
        EPISODE,
        MOVIE,
        SEGMENT,
        CLIP,
        MUSIC,
        UNKNOWN,
        TRAILER
    }


    /**
     * Values from RECORDING onward have no explicit case in getChannelId, getOffers or
     * buildMetadataLines, so they get "", null or the padding list there.
     */
    public enum Type {
        NETWORK,
        OFFER,
        CHANNEL,
        PROGRAM,
        VOD,
        SERIES,
        INDIVIDUAL_RECORDING,
        SERIES_RECORDING,
        SHARED_REF,
        SHARED_REF_SEARCH_HIT,
        EXTERNAL,
        SERVICE,
        ACTION_BUTTON,
        HEADER,
        UNKNOWN,
        RECORDING,
        SERIES_RECORDING_GROUP,
        SERIES_EPISODE_GROUP,
        SERIES_EPISODE_RECORDING_GROUP,
        CAROUSELS_ROW_CATEGORY,
        FAVORITE_ROW_CATEGORY,
        EPG_LISTING,
        PAGE,
        ZONE,
        MASTHEAD,
        CONTENT
    }


    /** True for content that carries no id, as a lookup that found nothing returns. */
    public boolean isEmpty() {
        return contentId == null || contentId.isEmpty();
    }
}
