package com.symerex.client.connect.core.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;

/**
 * Posted for a row that has no children yet. Scrolls to now and requests
 * binding as EPG content may have changed.
 */
public final class RowRefreshTask implements Runnable {

    public final RowRecyclerView row;

    public RowRefreshTask(final RowRecyclerView row) {
        this.row = row;
    }

    @Override
    public final void run() {
        // The adapter rebinds its whole item range unless row refresh is disabled, but the row
        // always scrolls to now.
        if (!AppManager.mainController.getEpgSettings().isRowRefreshDisabled()) {
            RecyclerView.Adapter adapter = row.getAdapter();
            // Rebinds every item from index 0, because EPG content may have changed while the row
            // was detached.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
        row.scrollToNow();
    }
}
