package app.epg.browse;

import androidx.recyclerview.widget.GridLayoutManager;

import com.symerex.client.connect.core.AppManager;

public final class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
    @Override
    public final int getSpanSize(int position) {
        // On tablets (three columns) the first position is a header spanning all 3; on phones
        // (one column) every item, including the header, takes one span.
        return position == 0 && AppManager.isTablet() ? 3 : 1;
    }
}
