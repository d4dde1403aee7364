/*
 * Intercepts touches on a season RecyclerView. When the GestureDetector recognises a tap on a
 * child, it marks that position as selected in the owning SeasonSelectorDelegate's season adapter,
 * refreshes the list, and reports the chosen season to the delegate's module callback with code 3.
 * The listener is always treated as a SeasonSwipeForwarder, which the constructor's parameter type
 * guarantees. Interception is never claimed, so the RecyclerView and its children still receive
 * every event.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import tilelist.ContentItem;
import modules.ModuleCallback;
import app.series.info.SeasonAdapter;
import app.series.info.SeasonSelectorDelegate;
import app.series.info.SeasonSwipeForwarder;

import java.util.List;

public final class ItemTouchHandler implements RecyclerView.OnItemTouchListener {

    public final GestureDetector gestureDetector;
    public final ItemClickListener listener;

    public interface ItemClickListener {
    }

    public ItemTouchHandler(final Context context, final RecyclerView recyclerView, SeasonSwipeForwarder listener) {
        this.listener = listener;
        // The detector shares the same listener and RecyclerView through ItemGestureListener.
        this.gestureDetector = new GestureDetector(context, new ItemGestureListener(recyclerView, listener));
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        View view = rv.findChildViewUnder(event.getX(), event.getY());
        // Because of short-circuiting, the detector is fed only events that land on a child view
        // while a listener is set.
        if (null != view && null != listener && gestureDetector.onTouchEvent(event)) {
            // Select the tapped season and report it to the module callback
            int index = rv.getChildAdapterPosition(view);
            // NO_POSITION, for example for a child being removed, leaves the selection unchanged.
            if (index == RecyclerView.NO_POSITION) { return false; }
            SeasonSelectorDelegate delegate = ((SeasonSwipeForwarder) listener).owner;
            SeasonAdapter seasonAdapter = delegate.seasonAdapter;
            seasonAdapter.selectedIndex = index;
            seasonAdapter.notifyDataSetChanged();

            ModuleCallback callback = delegate.adapter;
            if (null != callback) {
                List<ContentItem> items = delegate.seasonAdapter.seasons;
                ContentItem selectedSeason = null;
                // An index past the end of the seasons list reports a null season instead of
                // throwing.
                if (index < items.size()) {
                    selectedSeason = items.get(index);
                }
                callback.onItemUpdated(3, selectedSeason);
            }
        }
        // Always false, so the touch continues to the RecyclerView.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

}
