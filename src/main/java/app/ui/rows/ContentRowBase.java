package app.ui.rows;

import com.symerex.client.connect.core.util.PagingTrigger;

import app.seasons.SeasonTracker;

/**
 * Base for rows backed by a leanback adapter; the total count is the adapter's size.
 */
public abstract class ContentRowBase extends PagingTrigger {
    public final androidx.leanback.widget.ArrayObjectAdapter adapter;
    public final SeasonTracker tracker;

    /**
     * Each row gets a fresh SeasonTracker, so tracking state is never shared between rows.
     */
    public ContentRowBase(androidx.leanback.widget.ArrayObjectAdapter adapter) {
        this.adapter = adapter;
        this.tracker = new SeasonTracker();
    }

    /**
     * Final, so subclasses cannot report a count different from the adapter's size.
     */
    @Override
    public final int getTotalCount() {
        return adapter.size();
    }
}
