package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Content grid of the base screens: a nested-scrolling list, so header views such as the paging
 * progress bar can be added and removed.
 */
public class CustomGridView extends CustomListView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
