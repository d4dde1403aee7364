/*
 * A frame layout that inflates the tv_snack_bar layout into itself and starts hidden. All three
 * constructors do the same inflate-then-hide, so a caller must set it visible to show it.
 */
package com.symerex.client.connect.tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fortcollins.tv.platform.R;

public class TvSnackBar extends FrameLayout {
    public static final int DEFAULT_FLAG = 0;

    public TvSnackBar(Context context) {
        super(context);
        // Passing this as the root attaches the inflated views directly as children of this frame.
        View.inflate(getContext(), R.layout.tv_snack_bar, this);
        setVisibility(GONE);
    }

    public TvSnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(getContext(), R.layout.tv_snack_bar, this);
        setVisibility(GONE);
    }

    public TvSnackBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(getContext(), R.layout.tv_snack_bar, this);
        setVisibility(GONE);
    }
}
