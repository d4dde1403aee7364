/*
 * In endless mode, maps an ever-growing pager position onto a fixed number of dots set by
 * setCount. setIsEndlessIndicator switches getAdapterCount between that count and the base class's
 * own, and getRealPosition divides by whichever is active. setViewPager ties the indicator to the
 * ViewPager2 inside an auto-rotating pager, forwarding each selection and the current page.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.EventHub;

public class EndlessCirclePageIndicator extends CirclePageIndicator {
    /**
     * Read only while endless is true; a value of 0 makes getRealPosition return 0.
     */
    public int count;
    public boolean endless;

    public EndlessCirclePageIndicator(Context context) {
        this(context, null);
    }

    public EndlessCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.CirclePaginationIndicatorStyle);
    }

    public EndlessCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final int getRealPosition(int position) {
        int realPosition = position;
        if (endless) {
            try {
                // Example: count 4 and position 9 give 1, while a count of 0 throws and is caught
                // below.
                realPosition = position % getAdapterCount();
            } catch (ArithmeticException e) {
                EventHub.getInstance().warn("CirclePageIndicator",
                        "Exception:" + e.getMessage());
                realPosition = 0;
            }
        }

        return realPosition;
    }

    @Override
    public int getAdapterCount() {
        return endless ? count : super.getAdapterCount();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIsEndlessIndicator(boolean endless) {
        this.endless = endless;
    }

    /** Follows the pages of the HPT ad pager, whose inner pager is a ViewPager2. */
    public void setViewPager(com.symerex.client.connect.tv.hpt.ui.AutoRotateViewPager2 pager) {
        pager.viewPager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                EndlessCirclePageIndicator.this.onPageSelected(position);
            }
        });
        // Registering the callback reports only later changes, so the page already shown is
        // applied here.
        onPageSelected(pager.viewPager.getCurrentItem());
    }
}
