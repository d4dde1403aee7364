package app.tv.browse2;

import androidx.leanback.widget.o0_2;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A content item whose airing-now flag is read only once, when it is built.
 */
public class ContentDataItem extends o0_2 {
    public final ContentData contentData;
    public final boolean isAvailable;
    public ContentDataItem(ContentData data) {
        this.contentData = data;
        this.isAvailable = data.isAiringNow();
    }
}
