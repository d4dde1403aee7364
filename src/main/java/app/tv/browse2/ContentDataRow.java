/*
 * Leanback row with a header that wraps one content item. Availability is read once at
 * construction from whether the content is airing now, and it is final after that.
 */
package app.tv.browse2;

import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.datasources.ContentData;

public class ContentDataRow extends Row {
    public final ContentData contentData;
    public final boolean isAvailable;
    public ContentDataRow(ContentData data, androidx.leanback.widget.HeaderItem header) {
        super(header);
        this.contentData = data;
        this.isAvailable = data.isAiringNow();
    }
}
