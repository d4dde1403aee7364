package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.TextViewAttrs;
import com.symerex.client.connect.core.util.ClientUtils;

import app.connect.component.ConnectComponentImpl;

/**
 * UI component that provides text label with focus and press animations.
 */
public class AnimatedTextView extends AppCompatTextView {

    public ScaleAnimation focusInAnimation;
    public ScaleAnimation focusOutAnimation;

    public int unFocusedTextColor;
    public int focusedTextColor;
    public int pressedTextColor;
    public int normalTextColor;
    public int disabledTextColor;

    public boolean focusAnimating;
    public boolean selectable;

    public boolean colorsLocked;

    public AnimatedTextView(final Context context) {
        super(context);
        selectable = true;
        initFromAttributes(null);
    }

    public AnimatedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        selectable = true;
        initFromAttributes(attrs);
    }

    public AnimatedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        selectable = true;
        initFromAttributes(attrs);
    }

    /**
     * Picks the color set for the selected or non-selected state; does nothing after
     * setCustomColors has locked the colors.
     */
    private void setupColors(boolean selected) {
        if (colorsLocked) {
            return;
        }

        if (selected) {
            focusedTextColor = resolveColor(R.color.selected_text_color_focused_state);
            pressedTextColor = resolveColor(R.color.selected_text_color_pressed_state);
            normalTextColor = resolveColor(R.color.selected_text_color_normal_state);
        } else {
            focusedTextColor = resolveColor(R.color.non_selected_text_color_focused_state);
            pressedTextColor = resolveColor(R.color.non_selected_text_color_pressed_state);
            normalTextColor = resolveColor(R.color.non_selected_text_color_normal_state);

        }

        disabledTextColor = resolveColor(R.color.disabled_text_color_normal_state);
    }

    public final void initFromAttributes(final AttributeSet attrs) {
        setupColors(isSelected());

        // Pivot X as a percent of the view width; 50 centers the scale horizontally, and it is
        // divided by 100 below.
        float startX = 50.0f;
        int animationDuration = this.getResources().getInteger(R.integer.default_text_animation_duration);
        TypedValue typedValue = new TypedValue();
        // The scale_normal fraction is read as a plain float and used as the default target scale
        // when the attribute is not set.
        getResources().getValue(R.fraction.scale_normal, typedValue, true);
        float scaleNormal = typedValue.getFloat();
        float scaleFocused = scaleNormal;

        Context context = getContext();
        if (context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, TextViewAttrs.ANIMATED_TEXT_VIEW);
            // Styleable indices used here: 0 is the duration, 1 the pivot X percent, 2 the scale.
            startX = a.getInt(1, 50);

            scaleNormal = a.getFloat(2, typedValue.getFloat());

            animationDuration = a.getInt(0, animationDuration);

            a.recycle();

            int title = ClientUtils.ZERO;
            int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (id != -1) {
                setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(id));
            }

        }
        // Focused scale is simply the configured scale, so focusInAnimation grows from 1.0 to it
        // and focusOutAnimation shrinks back to 1.0.
        scaleFocused = scaleNormal;


        focusInAnimation = new ScaleAnimation(
                1.0f, scaleFocused,
                1.0f, scaleFocused,
                Animation.RELATIVE_TO_SELF, startX/100,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        focusOutAnimation = new ScaleAnimation(
                scaleFocused, 1.0f,
                scaleFocused, 1.0f,
                Animation.RELATIVE_TO_SELF, startX/100,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        focusInAnimation.setDuration(animationDuration);
        focusOutAnimation.setDuration(animationDuration);

        // Fill-after keeps the focused scale on screen after the animation ends, until the
        // focus-out animation replaces it.
        focusInAnimation.setFillAfter(true);
        focusInAnimation.setFillEnabled(true);
        focusOutAnimation.setFillAfter(true);
        focusOutAnimation.setFillEnabled(true);

    }

    public final int resolveColor(int resourceId) {
        return ClientUtils.getColorCompat(getContext(), resourceId);
    }

    /**
     * Override colors for focused, pressed and normal states.
     * @param focusedColor focused color
     * @param pressedColor pressed color
     * @param normalColor normal color
     */
    public final void setCustomColors(int focusedColor, int pressedColor, int normalColor) {
        // Locks the colors so later selection changes, which call setupColors, do not overwrite
        // them.
        colorsLocked = true;

        focusedTextColor = resolveColor(focusedColor);
        pressedTextColor = resolveColor(pressedColor);
        normalTextColor = resolveColor(normalColor);

        setTextColor(normalTextColor);
    }


    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            focusAnimating = true;
            startAnimation(focusInAnimation);

            setTextColor(focusedTextColor);
        } else {

            // Plays focus-out only if focus-in was started and not already cancelled by
            // setSelected.
            if (focusAnimating) {
                startAnimation(focusOutAnimation);
                focusAnimating = false;
            }

            setTextColor(normalTextColor);
            // A nonzero unfocused color overrides the normal color; 0 means none was set, so fully
            // transparent black can't be used as an override.
            if (unFocusedTextColor != 0) {
                setTextColor(unFocusedTextColor);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Marks the view selected as soon as the finger goes down, so the pressed color shows
            // right away.
            setSelected(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        setSelected(true);
        return super.performClick();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(!enabled) setTextColor(disabledTextColor);
    }

    public void setSelectable(boolean value) {
        selectable = value;
    }

    /**
     * Note that this override is not part of the Android API.
     * Usually the selected state only applies when pressing or keyboard events.
     * Finger or mouse events do NOT change the selected state. However we have
     * a few places where state changes when tapped and the design does not seem to
     * allow for reverting back to non-selected state.
     *
     * The only changes to this method are:
     * A) Extra check for a new 'selectable' state, override with setSelectable(value)
     * B) Forcing the text color to 'pressed'
     *
     * By enabling clients of this class to bypass the default behavior, there is need
     * for also overriding normal onTouchEvent() and performClick() since the immediate
     * rendering will be marked as 'selected'
     */
    @Override
    public void setSelected(boolean newValue) {
        // When selectable is false the selected state, colors and animation all stay unchanged.
        if (selectable) {
            super.setSelected(newValue);
            setupColors(newValue);

            // Forces 'focused' text color to be ignored.
            clearAnimation();
            focusAnimating = false;
            setTextColor(pressedTextColor);
        }
    }

    public void setUnFocusedTextColor(int value) {
        unFocusedTextColor = value;
    }
}
