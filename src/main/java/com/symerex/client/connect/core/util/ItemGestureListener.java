/*
 * Gesture callbacks for a RecyclerView used by ItemTouchHandler's GestureDetector. Returning true
 * from onSingleTapUp makes the detector report a completed tap as handled, which is the trigger
 * ItemTouchHandler acts on.
 */
package com.symerex.client.connect.core.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import app.series.info.SeasonSwipeForwarder;

public final class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final RecyclerView recyclerView;
    public final ItemTouchHandler.ItemClickListener listener;

    public ItemGestureListener(RecyclerView recyclerView, SeasonSwipeForwarder listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Without true here, onTouchEvent would not report taps and no item would ever be
        // selected.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if ((view != null) && (listener != null)) {
            recyclerView.getChildAdapterPosition(view);
        }
    }
}
