/*
 * Draws a seek bar as a flat track with a highlighted range from rangeStart to rangeEnd, split at
 * the current progress into a filled part and a part still ahead, followed by a tinted thumb.
 * Changes to size, max or track height recompute the drawable bounds in track coordinates, and
 * onDraw shifts the canvas by the left padding to place them. Setting progress clamps it into the
 * range and updates a spoken duration description. On TV, focus swaps colors and track height; on
 * other devices, the enabled state picks the fill color on each draw. Outside listeners are stored
 * in a field, while a forwarder stays registered with the base class.
 */
package com.symerex.client.connect.core.ui;

import app.support.utils.TimeFormatter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.ui.SeekBarListenerForwarder;

import app.connect.component.ConnectComponentImpl;

/**
 * SeekBar that draws a range and the part of that range beyond the current progress.
 */
@SuppressLint("AppCompatCustomView")
public class RangedSeekBar extends SeekBar
{

	@SuppressWarnings("unused")
    public static final int ZERO = 0;

    /**
     * Number of accessibility scroll steps across the full max; getIncrement divides max by it.
     */
    public final int incrementCount = 100;
    /**
     * Set by accessibility scroll actions just before they change progress.
     */
    public boolean accessibilityAdjusting = false;
    /**
     * When false, performAccessibilityAction refuses scroll actions and returns false.
     */
    public boolean userCanSetProgress = true;
    /**
     * Progress bounds, in the same units as max; setProgress clamps into them and
     * updateRangeBounds draws between them. Assigning them directly does not recompute the
     * drawable bounds until updateRangeBounds runs again.
     */
    public int rangeStart;
    public int rangeEnd;
    /**
     * Always true, so every progress change that passes the equality check in setProgress rewrites
     * the content description.
     */
    public final boolean announceProgress = true;

    /**
     * Applied to the thumb in onDraw as an SRC_IN color filter, not through updateColors.
     */
    public int thumbColor;
    public int backgroundProgressColor;
    public int progressFillColor;
    public int trackHeight;

    /**
     * Drawables in track coordinates, with x running from 0 across the padded width; onDraw
     * translates by the left padding before drawing them. The range part and the outside-range
     * part share progressFillColor.
     */
    public ShapeDrawable trackDrawable;
    public ShapeDrawable rangeDrawable;
    public ShapeDrawable outsideRangeDrawable;
    /**
     * Listener given through setOnSeekBarChangeListener; the base class keeps the forwarder
     * instead.
     */
    public OnSeekBarChangeListener onSeekBarChangeListener;

    public RangedSeekBar(Context context)
    {
        this(context, null);
    }

    public RangedSeekBar(Context context, AttributeSet attrs)
    {
        // Looks up the platform seekBarStyle attribute id by name, so the default style is the
        // stock seek bar style.
        this(context, attrs, Resources.getSystem().getIdentifier("seekBarStyle", "attr", "android"));
    }

    public RangedSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Each color and the height depend on whether the app runs on TV; on TV the unfocused
        // thumb and fill are gray and the track uses the small height.
        thumbColor              = getResources().getColor(AppManager.isTv() ? R.color.light_gray : R.color.seekbar_track_buffer);
        backgroundProgressColor = getResources().getColor(R.color.seekbar_track);
        progressFillColor       = getResources().getColor(AppManager.isTv() ?  R.color.dark_gray : R.color.seekbar_track_buffer);
        trackHeight             = getResources().getDimensionPixelSize(AppManager.isTv() ? R.dimen.seekbar_track_height_small : R.dimen.seekbar_track_height);
        trackDrawable           = new ShapeDrawable(new RectShape());
        rangeDrawable           = new ShapeDrawable(new RectShape());
        outsideRangeDrawable    = new ShapeDrawable(new RectShape());
        // Calls the base setter directly because the override only stores the listener; the
        // forwarder is given this bar.
        super.setOnSeekBarChangeListener(new SeekBarListenerForwarder(this));

        // Needs all three drawables created above, since updateColors dereferences them without
        // null checks.
        updateColors();
    }

    private int getIncrement()
    {
        // Integer division, so a max of 3600000 gives a step of 36000, while any max below 100
        // gives 0 and accessibility scrolling cannot move the bar.
        return getMax() / incrementCount;
    }

    public final void updateRangeBounds()
    {
        if (rangeDrawable != null)
        {
            final int w = getWidth();
            final int paddingLeft = getPaddingLeft();
            final int trackW = w - (paddingLeft + getPaddingRight());
            // With a view height of 40 and a trackHeight of 8, the band runs from y 16 to 24,
            // centered vertically.
            final int trackHalfH = trackHeight >> 1;
            final int centerY = getHeight() >> 1;

            final int max = getMax();
            if (max > 0)
            {
                // Example: a width of 1000 with 20 padding per side gives trackW 960; with max
                // 480000 the scale is 0.002, so rangeStart 0, rangeEnd 240000 and progress 120000
                // map to x 0, 480 and 240.
                final float scale = (float) trackW / max;
                final int rectLeft = (int) (scale * rangeStart);
                final int rectRight = (int) (scale * rangeEnd);
                final int progressLeft = (int) (scale * getProgress());

                // With progress at 240 and the range end at 480, the filled part spans 0 to 240
                // and the outside part 240 to 480; once progress reaches or passes the range end,
                // the whole range is drawn filled.
                if (progressLeft < rectRight)
                {
                    rangeDrawable.setBounds(rectLeft, centerY - trackHalfH, progressLeft, centerY + trackHalfH);
                    // Part of the range beyond the current progress
                    outsideRangeDrawable.setBounds(progressLeft, centerY - trackHalfH, rectRight, centerY + trackHalfH);
                }
                else
                {
                    // range is filled so clear out the out of range drawable
                    outsideRangeDrawable.setBounds(0, 0, 0, 0);
                    rangeDrawable.setBounds(rectLeft, centerY - trackHalfH, rectRight, centerY + trackHalfH);
                }
            }
            else
            {
                // Without a positive max there is no scale, so the range drawable is emptied.
                rangeDrawable.setBounds(0, 0, 0, 0);
            }
        }
    }

    public final void updateTrackBounds()
    {

        if (trackDrawable != null)
        {
            final int w = getWidth();
            final int paddingLeft = getPaddingLeft();
            final int trackW = w - (paddingLeft + getPaddingRight());
            final int trackHalfH = trackHeight >> 1;
            final int centerY = getHeight() >> 1;

            // Spans the whole padded width from 0, matching the translated canvas in onDraw.
            trackDrawable.setBounds(0, centerY - trackHalfH, trackW, centerY + trackHalfH);
        }
    }

    public final void updateColors()
    {
        rangeDrawable.getPaint().setColor(progressFillColor);
        trackDrawable.getPaint().setColor(backgroundProgressColor);
        outsideRangeDrawable.getPaint().setColor(progressFillColor);
    }

    public int getEndRange()
    {
        return rangeEnd;
    }

    public int getStartRange()
    {
        return rangeStart;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Off TV, the fill color follows the enabled state each time the bar is drawn: the buffer
        // color when enabled, dark gray when disabled.
        if (!AppManager.isTv())
        {
            setProgressFillColor(getResources().getColor(isEnabled() ? R.color.seekbar_track_buffer : R.color.dark_gray));
        }
        int saveCount = -1;
        // The translation is saved only when there is something to draw; otherwise saveCount stays
        // -1 and restoreToCount is skipped.
        if (trackDrawable != null || rangeDrawable != null)
        {
            saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), 0f);
        }
        // The track is drawn first, so the range drawables paint over it.
        if (trackDrawable != null)
        {
            trackDrawable.draw(canvas);
        }
        if (outsideRangeDrawable != null)
        {
            outsideRangeDrawable.draw(canvas);
        }
        if (rangeDrawable != null)
        {
            rangeDrawable.draw(canvas);
        }
        if (saveCount != -1)
        {
            canvas.restoreToCount(saveCount);
        }
        // The base onDraw is not called, so the thumb is drawn here, offset by the left padding
        // minus the thumb offset and by the top padding.
        Drawable thumbDrawable = getThumb();
        if (thumbDrawable != null)
        {
            thumbDrawable.setColorFilter(new PorterDuffColorFilter(thumbColor, PorterDuff.Mode.SRC_IN));
            saveCount = canvas.save();
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumbDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // On TV, focus gives the thumb and fill the buffer color and the track its full height;
        // losing focus returns them to gray and the small height.
        if (AppManager.isTv())
        {
            setThumbColor(getResources().getColor(focused? R.color.seekbar_track_buffer : R.color.light_gray));
            setProgressFillColor(getResources().getColor(focused? R.color.seekbar_track_buffer : R.color.dark_gray));
            setTrackHeight(getResources().getDimensionPixelSize(focused ? R.dimen.seekbar_track_height : R.dimen.seekbar_track_height_small));
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldwidth, int oldheight)
    {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // Both sets of bounds depend on the view's width and height.
        updateTrackBounds();
        updateRangeBounds();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments)
    {
        // A disabled or locked bar refuses the action and returns false without falling through to
        // the base class.
        if (!isEnabled())
        {
            return false;
        }

        if (!userCanSetProgress)
        {
            return false;
        }

        switch (action)
        {
        case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
            accessibilityAdjusting = true;
            // setProgress clamps the result, so scrolling past rangeEnd or below rangeStart stops
            // at that bound.
            setProgress(getProgress() + getIncrement());
            return true;

        case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
            accessibilityAdjusting = true;
            setProgress(getProgress() - getIncrement());
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }

    public void setBackgroundProgressColor(int backgroundProgressColor)
    {
        this.backgroundProgressColor = backgroundProgressColor;
        updateColors();
        postInvalidate();
    }

    @Override
    public void setMax(int max)
    {
        // The scale in updateRangeBounds is trackW / max, so a new max moves every range edge.
        super.setMax(max);
        updateTrackBounds();
        updateRangeBounds();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener)
    {
        // Only stored, not passed to the base class, so the forwarder registered in the
        // constructor stays active.
        this.onSeekBarChangeListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        // Clamping runs through a long, and the min is applied last, so if rangeStart exceeds
        // rangeEnd the result is rangeEnd. Example: with a range of 1000 to 5000, 7000 becomes
        // 5000 and -5 becomes 1000.
        long clippedProgress = progress;
        clippedProgress = Math.max(clippedProgress, rangeStart);
        clippedProgress = Math.min(clippedProgress, rangeEnd);
        progress = (int)clippedProgress;

        // An unchanged value returns early, skipping both the description update and the base
        // call.
        if (progress == getProgress()){
            return;
        }

        if (announceProgress)
        {
            // Progress and max are divided by 1000 into whole seconds with truncation, so 90500
            // becomes 90 before formatting.
            final int progressSeconds = progress / 1000;
            final int maxSeconds = getMax() / 1000;
            setContentDescription(((ConnectComponentImpl)AppManager.appDependencies).getNetworkConfig().getStringWithReplacements(R.string.accessibility_progress_duration,
                ImmutableMap.ofTwo("{PROGRESS}", TimeFormatter.formatDuration(progressSeconds), "{DURATION}", TimeFormatter.formatDuration(maxSeconds))));
        }

        super.setProgress(progress);
    }

    public void setProgressFillColor(int progressFillColor)
    {
        this.progressFillColor = progressFillColor;
        updateColors();
        postInvalidate();
    }

    /**
     * The new color is read in onDraw; updateColors does not touch the thumb.
     */
    public void setThumbColor(int thumbColor)
    {
        this.thumbColor = thumbColor;
        updateColors();
        postInvalidate();
    }

    public void setTrackHeight(int trackHeight)
    {
        // The height sets the vertical extent of every drawable, so both sets of bounds are
        // recomputed before the redraw.
        this.trackHeight = trackHeight;
        updateTrackBounds();
        updateRangeBounds();
        postInvalidate();
    }

    public void setUserCanSetProgress(boolean userCanSetProgress)
    {
        this.userCanSetProgress = userCanSetProgress;
    }
}
