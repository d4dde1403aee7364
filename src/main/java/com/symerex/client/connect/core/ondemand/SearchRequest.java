package com.symerex.client.connect.core.ondemand;

import com.symerex.client.connect.core.recording.QueryParamStore;

import java.util.ArrayList;
import java.util.List;

import app.connect.search.RecordingRequest;

/**
 * Parameters of a guide search; the reference types travel as the comma-separated "ref_types".
 */
public class SearchRequest extends RecordingRequest {

    public enum RefType {
        PROGRAM("program"), VOD("vod"), SERIES("series"), CHANNEL("channel");

        private final String value;

        RefType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Facet {
        PROVIDER_NETWORKS("provider_networks");

        private final String value;

        Facet(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RecommendationType {
        MOVIE("movie"), SERIES("series");

        private final String value;

        RecommendationType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public String cacheControl;
    public String profileId;
    public String searchType;
    public boolean excludeChannels;
    public boolean sharedGrouping;
    public boolean resolveContent;
    public boolean seriesSearch;
    public boolean episodeSearch;
    /** Asks for every matching item rather than one per group. */
    public boolean expandResults;
    /** Asks SearchResultDataSource to add the default device, region and rating params. */
    public boolean needsDefaults;
    /** Asks for results folded into one item per group. */
    public boolean collapseResults;
    /** false sends the request past the response cache. */
    public boolean useCache = true;
    /** Set on the search that stands in when popular recommendations fail. */
    public boolean popularityFallback;
    /** Set when a series search is to return VOD episodes besides programs. */
    public boolean isVodEnabled;
    /** false sends the request without the account's auth token. */
    public boolean authRequired = true;

    public SearchRequest() {
    }

    public SearchRequest(QueryParamStore other) {
        params.putAll(other.params);
    }

    public boolean getUseSharedGrouping() {
        return sharedGrouping;
    }

    public void setUseSharedGrouping(boolean useSharedGrouping) {
        sharedGrouping = useSharedGrouping;
    }

    public List<RefType> getRefTypes() {
        List<RefType> types = new ArrayList<>();
        String csv = params.get("ref_types");
        if (csv != null) {
            for (String name : csv.split(",")) {
                for (RefType type : RefType.values()) {
                    if (type.value.equalsIgnoreCase(name.trim()) && !types.contains(type)) types.add(type);
                }
            }
        }
        return types;
    }

    public void setRefType(RefType type) {
        putValue("ref_types", type.value, false);
    }

    public void addRefType(RefType type) {
        List<RefType> types = getRefTypes();
        if (types.contains(type)) return;
        String csv = params.get("ref_types");
        putValue("ref_types", types.isEmpty() ? type.value : csv + "," + type.value, false);
    }

    public void addFilter(String key, String value, boolean encode) {
        putValue(key, value, encode);
    }

    public void setFilter(String filter) {
        putValue("filter", filter, false);
    }

    /** Both arguments are comma-separated lists of the same length, e.g. "name,date" and "asc,desc". */
    public void setSort(String fields, String directions) {
        putValue("sort_by", fields, false);
        putValue("sort_direction", directions, false);
    }

    public void setSortOrder(String field, String direction) {
        setSort(field, direction);
    }

    public void setRange(int offset, int length) {
        putValue("offset", String.valueOf(offset), false);
        putValue("length", String.valueOf(length), false);
    }

    /** Page [pageIndex] of [pageSize] hits starts at pageIndex * pageSize. */
    public void setPaging(int pageIndex, int pageSize) {
        setRange(pageIndex * pageSize, pageSize);
    }

    /** The search text, sent as "q". */
    public void setQuery(String query) {
        putValue("q", query, true);
    }

    public void setPageSize(int pageSize) {
        putValue("length", String.valueOf(pageSize), false);
    }

    public Integer getLimit() {
        String length = params.get("length");
        return length == null ? null : Integer.valueOf(length);
    }

    public Integer getCount() {
        return getLimit();
    }

    /** How many suggestions to ask for: the "length" of the range, which a suggestion request sets. */
    public int getSuggestionLimit() {
        return getLimit();
    }

    /** The kinds of suggestions to ask for: the "ref_types" list. */
    public String getSuggestionFilter() {
        return params.get("ref_types");
    }

    public void setRegions(String regions) {
        putValue("regions", regions, false);
    }

    public void setRegion(String region) {
        setRegions(region);
    }

    public void setUserRegions(String regions) {
        setRegions(regions);
    }

    public void setDma(String dma) {
        putValue("dma", dma, false);
    }

    /** The offer ids the account may watch, sent as "offer_ids". */
    public void setRestrictions(List<String> offerIds) {
        putValue("offer_ids", offerIds == null || offerIds.isEmpty() ? null : String.join(",", offerIds), false);
    }

    /** The parameters that carry a non-empty value. */
    public List<String> getValidParameters() {
        List<String> valid = new ArrayList<>();
        for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) valid.add(entry.getKey());
        }
        return valid;
    }

    public List<String> validParams() {
        return getValidParameters();
    }

    /**
     * Drops empty parameters before the request is sent; channels are left out of the ref types
     * when excludeChannels is set.
     */
    public void prepare() {
        params.values().removeIf(value -> value == null || value.isEmpty());
        if (excludeChannels && getRefTypes().contains(RefType.CHANNEL)) {
            List<String> names = new ArrayList<>();
            for (RefType type : getRefTypes()) {
                if (type != RefType.CHANNEL) names.add(type.value);
            }
            putValue("ref_types", names.isEmpty() ? null : String.join(",", names), false);
        }
    }
}
