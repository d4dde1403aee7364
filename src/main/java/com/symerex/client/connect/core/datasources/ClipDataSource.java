/*
 * Supplies the CLIP source's default search: VOD items whose em_format_ssi is clip or feature, in
 * the tv, news or sports categories. Results are sorted by start_of_availability descending, then
 * by name ascending.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.ondemand.SearchRequest;

public final class ClipDataSource extends BaseSearchDataSource {
    public ClipDataSource() {
        super(ContentDataSource.Type.CLIP);
    }

    @Override // com.symerex.client.connect.core.datasources.BaseSearchDataSource
    public final SearchRequest getDefaultRequest() {
        SearchRequest defaultRequest = new SearchRequest();
        defaultRequest.setRefType(SearchRequest.RefType.VOD);
        defaultRequest.putParam("em_format_ssi", "clip,feature", false);
        defaultRequest.putParam("category", "tv,news,sports", false);
        defaultRequest.setSort("start_of_availability,name", "desc,asc");
        return defaultRequest;
    }
}
