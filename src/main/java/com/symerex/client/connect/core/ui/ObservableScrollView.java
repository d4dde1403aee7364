/*
 * NestedScrollView that calls onScrollChanged on each element of scrollListeners whenever its
 * scroll position changes, after the base class handles it.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import app.ui.ScrollListener;

import java.util.ArrayList;
import java.util.Iterator;

public class ObservableScrollView extends NestedScrollView {

	public final ArrayList scrollListeners = new ArrayList();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScrollYPos() {
    	// Negated, so scrolling 120 px down gives -120.
    	return -getScrollY();
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    	Iterator itr = scrollListeners.iterator();
    	while (itr.hasNext()) {
    		ScrollListener listener = (ScrollListener) itr.next();
    		listener.onScrollChanged();
    	}
    }
}
