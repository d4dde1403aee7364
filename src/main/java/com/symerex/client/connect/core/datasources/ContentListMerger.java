/*
 * An RxJava 3 BiFunction that joins two ContentData lists and reorders the result by a given list
 * of metadata root ids.
 */
package com.symerex.client.connect.core.datasources;

import io.reactivex.rxjava3.functions.BiFunction;
import com.symerex.client.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContentListMerger implements BiFunction {
    public final RecommendationsDataSource parent;
    /**
     * Metadata root ids in the wanted output order.
     */
    public final List<String> order;

    public ContentListMerger(RecommendationsDataSource recommendationsDataSource, ArrayList arrayList) {
        this.parent = recommendationsDataSource;
        this.order = arrayList;
    }


    @Override
    public Object apply(Object first, Object second) {
        List<ContentData> list = (List<ContentData>) first;
        List<ContentData> list2 = (List<ContentData>) second;

        ArrayList resp = new ArrayList(list);


        resp.addAll(list2);

        // If either list is empty, the plain concatenation is returned without reordering.
        if (StringUtils.isEmpty(list) || StringUtils.isEmpty(list2)) {
            return resp;
        }

        HashMap hashMap = new HashMap();
        for (ContentData contentData : (ArrayList<ContentData>) resp) {
            // Series are keyed by seriesData's root id and other items by sharedRef's. A later
            // item with the same id replaces an earlier one, so the second list wins.
            if ("series".equalsIgnoreCase(contentData.refType)) {
                hashMap.put(contentData.seriesData.metadata_root_id, contentData);
            } else {
                hashMap.put(contentData.sharedRef.metadata_root_id, contentData);
            }
        }

        resp.clear();
        // Items whose id is not in order are dropped. For example, order [a, b] with items c and a
        // gives [a].
        for (String id : this.order) {
            ContentData contentData2 = (ContentData) hashMap.get(id);

            if (contentData2 != null) {
                resp.add(contentData2);
            }
        }

        return resp;
    }
}
