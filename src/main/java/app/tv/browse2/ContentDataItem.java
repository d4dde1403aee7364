/*
 * Leanback row that wraps one content item. Availability is captured once, from whether the
 * content is airing now, and is final after that.
 */
package app.tv.browse2;

import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.datasources.ContentData;

public class ContentDataItem extends Row {
    public final ContentData contentData;
    public final boolean isAvailable;
    public ContentDataItem(ContentData data) {
        this.contentData = data;
        this.isAvailable = data.isAiringNow();
    }
}
