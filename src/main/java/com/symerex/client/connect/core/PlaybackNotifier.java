package com.symerex.client.connect.core;

import com.fortcollins.tv.platform.R;

public final class PlaybackNotifier {
    /**
     * TextViewEx's styleable; index 0 is the font asset name FontCache.applyTypeface reads.
     */
    public static final int[] fontAttributes = R.styleable.TextViewEx;
}
