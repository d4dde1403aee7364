/*
 * A horizontal, centered LinearLayout that acts as a guide row. attachView fades a view in and
 * hide fades all children out, each over 350 ms. Focus is refused while setPendingUpdate(true) is
 * in effect. focusSearch fires the up and down listeners and can send upward focus to a chosen
 * view.
 */
package com.symerex.client.connect.core.inline;

import app.callback.GuideRowView;

import android.content.Context;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SimpleInlineContainer extends LinearLayout implements GuideRowView {

    public Runnable onNavigateUpListener;
    public Runnable onNavigateDownListener;
    public View focusUpView;
    /**
     * Set through setPendingUpdate; while it is true, canFocus returns false.
     */
    public boolean pendingUpdate;

    public SimpleInlineContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public SimpleInlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public SimpleInlineContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public ViewGroup getView() {
        return this;
    }

    @Override
    public final boolean canFocus() {
        return !pendingUpdate;
    }

    /**
     * Get the height of the container, or of its first child when the container has no height yet.
     * @return the height as an integer
     */
    public int getContainerHeight() {
        int height = 0;
        // Returns 0 when neither the container nor a first child has a height yet, for example
        // before any layout pass.
        if (getHeight() != 0) {
            height = getHeight();
        }
        else if (getChildCount() != 0) {
            height = getChildAt(0).getHeight();
        }
        return height;
    }

    @Override
    public final boolean isVisible() {
        // Both checks matter. Just after attachView and before layout, the row has a child but a
        // height of 0, so it reports not visible.
        return getChildCount() > 0 && getHeight() > 0;
    }

    @Override
    public final void attachView(View progressView) {
        Fade fadeIn = new Fade(Fade.IN);
        fadeIn.setDuration(350);
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(fadeIn);
        // The delayed transition must begin before addView so the framework records the change and
        // fades the new child in. If it began afterwards, the child would appear without
        // animation.
        TransitionManager.beginDelayedTransition(this,transitionSet);
        addView(progressView);
    }

    @Override
    public final void hide() {
        Fade fadeOut = new Fade(Fade.OUT);
        fadeOut.setDuration(350);
        // Same order as in attachView: children are removed after the transition starts, so they
        // fade out.
        TransitionManager.beginDelayedTransition(this,fadeOut);
        removeAllViews();
    }

    @Override
    public final void focus() {
        requestFocus();
    }

    @Override
    public void setOnNavigateUpListener(Runnable listener) {
        onNavigateUpListener = listener;
    }

    @Override
    public void setOnNavigateDownListener(Runnable listener) {
        onNavigateDownListener = listener;
    }

    @Override
    public void setFocusUpView(View focusUpView) {
        this.focusUpView = focusUpView;
    }

    @Override
    public final View focusSearch(View focused, int direction) {
        // The listeners run on every up or down focus search, before the target is chosen. Upward
        // focus goes to focusUpView when it is set, while a downward search always falls through
        // to the default.
        if (direction == View.FOCUS_UP) {
            if (onNavigateUpListener != null) {
                onNavigateUpListener.run();
            }
            return focusUpView == null ? super.focusSearch(focused, direction) : focusUpView;
        }
        else if (direction == View.FOCUS_DOWN) {
            if (onNavigateDownListener != null) {
                onNavigateDownListener.run();
            }
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * Takes a dimension resource id, not pixels; a resource of 16px sets the top margin to -16.
     * The layout params must already be MarginLayoutParams, or the cast fails.
     */
    public void setNegativeTopMargin(final int negativeTopMarginRes) {
        MarginLayoutParams params = (MarginLayoutParams)getLayoutParams();
        params.topMargin = -1 * getResources().getDimensionPixelSize(negativeTopMarginRes);
        setLayoutParams(params);
    }

    @Override
    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }
}
