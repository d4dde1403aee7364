/*
 * A single RxJava Function whose conversion is chosen by the kind fixed at construction. Tiles,
 * VOD data and search hits become ContentData, lists and filtered search results become streams,
 * and program data becomes a ProgramKey. Content becomes an id or a parental-lock flag. Kinds with
 * no case treat the input as a Throwable and convert it through MobiErrorException.toError.
 * AggregatorListDataSource relies on kind 0 to map each fetched tile.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.functions.Function;
import app.parental3.ParentalControls;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import app.connect.search.SearchResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class MappingFunction implements Function {
    /**
     * Selector for apply. Kinds 1, 11 and 12 behave the same way.
     */
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            // Listed first, but still only reached by kinds outside 0 to 13.
            default:
                return MobiErrorException.toError((Throwable) obj);
            case 0:
                return ContentDataFactory.fromTile((Tile) obj);
            case 1:
                return Observable.fromIterable((List) obj);
            case 2:
                SearchHitDetails searchHitDetails = (SearchHitDetails) obj;
                // Expects the hit to hold a result with a program; CallbackHandler's kind 1 does
                // the same mapping.
                ProgramData program2 = searchHitDetails.result.program;
                return ContentDataFactory.fromProgram(program2);
            case 3:
                ContentData contentData2 = (ContentData) obj;
                Recording recording = contentData2.recording;
                // A recording's program_id wins over the item's own contentId. Recorded content
                // yields the recording's program id, and plain content yields its contentId.
                return recording != null ? recording.program_id : contentData2.contentId;
            case 4:
                SearchResults searchResults = (SearchResults) obj;
                ArrayList arrayList = new ArrayList<>();
                // Null or empty contents give an empty stream, and kept items stay in their
                // original order.
                if (StringUtils.isNotEmpty(searchResults.contents)) {
                    for (ContentData it : searchResults.contents) {
                        // Only the first two content kinds are kept.
                        int ordinal = it.contentKind.ordinal();
                        if (ordinal != 0 && ordinal != 1) {
                            continue;
                        }
                        arrayList.add(it);
                    }
                }
                return Observable.fromIterable(arrayList);
            case 5:
                ProgramData programData = (ProgramData) obj;
                // A null program maps to null, while kind 6 builds the key without a check and
                // wraps it in a Single.
                return programData != null ? new ProgramKey(programData) : null;
            case 6:
                ProgramData programData2 = (ProgramData) obj;
                return Single.just(new ProgramKey(programData2));
            case 7:
                // Returns the same list object, only cast.
                return (List) obj;
            case 8:
                return ContentDataFactory.fromVod((VideoOnDemandData) obj);
            case 9:
                // The input is ignored and a new empty SearchResults is returned on every call.
                return new SearchResults();
            case 10:
                return ParentalControls.isParentalLocked((ContentData) obj);
            case 11:
                return Observable.fromIterable((List) obj);
            case 12:
                return Observable.fromIterable((List) obj);
            case 13:
                Objects.requireNonNull(null, "item is null");
                throw null;
        }
    }
}
