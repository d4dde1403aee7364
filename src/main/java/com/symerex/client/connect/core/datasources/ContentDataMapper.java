/*
 * An RxJava 1 Func1 whose kind number picks one of seven conversions, each casting its input to
 * the type that case expects. Kinds 0 and 3 build lists (ContentData from shared refs, ContentItem
 * from search navigators). Kinds 1 and 2 produce a playback target as a Single. Kinds 4 and the
 * default turn lists into Observables, and kind 5 wraps episodes in EpisodeGroups.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.models.EpisodeGroups;
import com.symerex.client.connect.tv.playback.SplashTileLoader;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.util.StringUtils;
import app.playback.PlaybackContentResolver;
import tilelist.ContentItem;

import java.util.ArrayList;
import java.util.List;

public final class ContentDataMapper implements rx.functions.Func1 {
    /**
     * Fixed at construction. Passing an input that does not match the kind's expected type throws
     * ClassCastException.
     */
    public final int kind;

    public ContentDataMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object obj) {
        switch (this.kind) {
            case 0:
                SharedRefDetailsResponse sharedRefDetailsResponse = (SharedRefDetailsResponse) obj;
                ArrayList arrayList = new ArrayList();
                // A null response or one without shared_refs gives an empty list.
                if (sharedRefDetailsResponse != null && StringUtils.hasItems(sharedRefDetailsResponse.shared_refs)) {
                    for (SharedRef sharedRef : sharedRefDetailsResponse.shared_refs) {
                        arrayList.add(ContentDataFactory.fromSharedRef(sharedRef));
                    }
                }
                return arrayList;
            case 1:
                ContentData contentData = (ContentData) obj;
                String tag = "h";

                int defaultType = PlaybackContentResolver.DEFAULT_TYPE;
                // The in-home and out-of-home rule sets decide whether the program can play.
                PlaybackEligibility.PlaybackRules rules = PlaybackEligibility.isUserInHome() ? PlaybackEligibility.inHomeWithRecordings : PlaybackEligibility.outOfHomeWithRecordings;
                // The item is swapped for its recording only when it has programData, the rules
                // reject the program and a recording exists. Otherwise it is emitted unchanged.
                if (contentData.programData != null && !rules.isProgramAvailable(contentData) && rules.findRecordingForProgram(contentData.programData) != null){


                    EventHub.getInstance().debug(tag, "Playing recording instead of original item.");
                    return PlaybackContentResolver.resolveRecording(contentData);
                }
                return rx.Single.just(contentData);
            case 2:
                ContentData contentData2 = (ContentData) obj;
                int defaultType2 = PlaybackContentResolver.DEFAULT_TYPE;
                // A series target would resolve to another series again, so the Single fails
                // instead.
                if ("series".equalsIgnoreCase(contentData2.refType)) {
                    return rx.Single.error(new IllegalStateException("Series should resolve to" +
                            "an episode, not another series. Preventing infinite recursion."));
                }
                return PlaybackContentResolver.resolveTarget(contentData2, false);

            case 3:
                SearchDetailsResponse searchDetailsResponse = (SearchDetailsResponse) obj;
                ArrayList arrayList2 = new ArrayList();
                if (StringUtils.hasItems(searchDetailsResponse.navigators)) {
                    // Only the first navigator is read, and every entry gets that navigator's
                    // count rather than a count of its own.
                    Navigator navigator = searchDetailsResponse.navigators.get(0);
                    if (StringUtils.hasItems(navigator.entries)) {
                        for (NavigatorEntry navigatorEntry : navigator.entries) {
                            arrayList2.add(new ContentItem(navigatorEntry.name, navigator.count, false));
                        }
                    }
                }
                return arrayList2;
            case 4:
                return rx.Observable.from((List<ContentData>) obj);
            case 5:
                return new EpisodeGroups((List<ContentData>) obj);
            // Covers every kind outside 0 to 5.
            default:
                AggregatorTileListResponse.Tiles tiles = (AggregatorTileListResponse.Tiles) obj;


                SplashTileLoader splashTileLoader = SplashTileLoader.getInstance();
                return rx.Observable.from(tiles.tile_items);
        }
    }
}
