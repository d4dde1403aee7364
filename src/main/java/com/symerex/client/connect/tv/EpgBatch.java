package com.symerex.client.connect.tv;

import com.fortcollins.tv.platform.R;

public final class EpgBatch {
    /**
     * DraweeCardView's theme attributes: 0 main image background, 1 hide info when unselected.
     */
    public static final int[] cardViewAttrs = R.styleable.DraweeCardView;
}
