/*
 * Draws one dot per pager page: every dot is outlined in white and the current one is filled.
 * setViewPager attaches the view as a page listener and reads the starting page. onPageSelected
 * then keeps currentPage up to date and redraws. onMeasure and onDraw both size the row from
 * getAdapterCount with the same width formula.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of dots under a ViewPager, one per page, with the current page filled. Subclasses may map
 * pager positions onto fewer dots through getRealPosition and getAdapterCount.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four density-independent pixels in screen pixels; at density 2 the radius is 8 px.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        // The old pager is detached first so its page changes no longer move the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        currentPage = getRealPosition(pager.getCurrentItem());
        // Layout is requested because the new adapter may have a different page count, and so a
        // different width.
        requestLayout();
        invalidate();
    }

    public int getRealPosition(int position) {
        return position;
    }

    public int getAdapterCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        // With no pager or adapter the count is 0, so no dots are drawn and the measured width is
        // just the padding plus 1.
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = getRealPosition(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getAdapterCount();
        // With 3 pages and radius 8 the dots take 3·16 + 2·8 = 64 px. The + 1 makes up for the int
        // cast cutting off the fraction.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getAdapterCount();
        // Dots are centred as a group, each 3 radii from the next.
        float step = 3 * radius;
        // With a width of 100, 3 pages and radius 8: (100 − 64) / 2 + 8 = 26, which puts the dot
        // centres at 26, 50 and 74.
        float start = (getWidth() - (count * 2 * radius + Math.max(0, count - 1) * radius)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPage outside 0 to count − 1 leaves every dot outlined only.
            canvas.drawCircle(start + i * step, y, radius, i == currentPage ? selectedPaint : pagePaint);
        }
    }
}
