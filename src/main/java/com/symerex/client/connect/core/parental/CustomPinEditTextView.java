/*
 * Shows a fixed-length PIN as a row of digit boxes, while the real input goes to one hidden
 * EditText. The constructor reads styled attributes and adds the `digits` DigitView children first
 * and the EditText last. As a result, index digits is always the EditText and every lower index is
 * a box, and onLayout relies on this order. PinTextWatcher copies each typed character into its
 * box, masks it, moves the selection accent and reports a complete PIN to OnPinEnteredListener.
 */
package com.symerex.client.connect.core.parental;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.activity.h_2;
import androidx.appcompat.widget.AppCompatTextView;

import app.parental3.PinFocusListener;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.TextViewAttrs;

public class CustomPinEditTextView extends ViewGroup {
    private static final int DEFAULT_VALUE = 0;
    public EditText editText;
    /**
     * Holds the text length seen by the previous PinTextWatcher call, which decides where the
     * watcher starts updating boxes.
     */
    public int lastLength;

    public final int digits;
    public final int accentType;
    public final int inputType;
    public final int digitWidth;
    public final int digitHeight;
    public final int digitTextSize;
    public final int digitSpacing;
    public final int digitElevation;
    public final int digitBackground;
    public final int digitTextColor;
    public final int accentColor;
    public final int accentWidth;
    public final boolean showAccent;
    public final boolean focusable;
    public final boolean focusableInTouchMode;
    /**
     * Defaults to "*", and a mask attribute replaces it when present. PinTextWatcher writes it
     * into a box 400 ms after that box's digit appears.
     */
    public String mask;
    public OnPinEnteredListener onPinEnteredListener;
    public OnFocusChangeListener focusChangeListener;

    public CustomPinEditTextView(Context context) {
        this(context, null);
    }

    public CustomPinEditTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPinEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mask = "*";

        // Attributes are read by index into TextViewAttrs.pinEditText; the defaults are 4 digits
        // and input type 2, which is InputType.TYPE_CLASS_NUMBER.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, TextViewAttrs.pinEditText);
        digits = typedArray.getInt(13, 4);
        inputType = typedArray.getInt(15, 2);
        focusable = typedArray.getBoolean(10, false);
        focusableInTouchMode = typedArray.getBoolean(11, false);
        accentType = typedArray.getInt(1, DEFAULT_VALUE);

        // Dimension defaults are converted from dp or sp with the current density; e.g. at density
        // 2.0 the 50 dp box becomes 100 px and the 20 dp spacing becomes 40 px.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        digitWidth = typedArray.getDimensionPixelSize(9, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));
        digitHeight = typedArray.getDimensionPixelSize(5, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics));
        digitSpacing = typedArray.getDimensionPixelSize(6, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics));
        digitTextSize = typedArray.getDimensionPixelSize(8, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
        accentWidth = typedArray.getDimensionPixelSize(2, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
        digitElevation = typedArray.getDimensionPixelSize(4, DEFAULT_VALUE);

        final Resources.Theme theme = getContext().getTheme();
        TypedValue typedBG = new TypedValue();
        // The box background falls back to the theme's windowBackground resource id when no
        // background attribute is set.
        theme.resolveAttribute(android.R.attr.windowBackground, typedBG, true);
        digitBackground = typedArray.getResourceId(3, typedBG.resourceId);

        TypedValue typedDigits = new TypedValue();
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedDigits, true);
        // A theme attribute that resolves to a color resource is looked up through Resources. One
        // that holds a literal color has resourceId 0, so its data is used as is.
        digitTextColor = typedArray.getColor(7, typedDigits.resourceId > 0 ?
                getResources().getColor(typedDigits.resourceId) : typedDigits.data);
        TypedValue typedAccent = new TypedValue();
        theme.resolveAttribute(android.R.attr.colorAccent, typedAccent, true);
        accentColor = typedArray.getColor(14, typedAccent.resourceId > 0 ?
                getResources().getColor(typedAccent.resourceId) : typedAccent.data);

        String mask = typedArray.getString(12);
        if (mask != null) {
            this.mask = mask;
        }

        showAccent = typedArray.getBoolean(0, true);
        typedArray.recycle();

        // Boxes are created only after accentColor, accentWidth and showAccent are set, because
        // each DigitView reads them from this instance and its Paint takes accentColor when it is
        // constructed.
        for (int i = 0; i < digits; i++) {
            DigitView digitView = new DigitView(getContext());
            digitView.setWidth(digitWidth);
            digitView.setHeight(digitHeight);
            digitView.setBackgroundResource(digitBackground);
            digitView.setTextColor(digitTextColor);
            digitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitTextSize);
            digitView.setGravity(Gravity.CENTER);
            digitView.setElevation(digitElevation);
            addView(digitView);
        }

        // The EditText is added after the boxes, at index digits. Its transparent background and
        // text and its hidden cursor leave only the boxes visible, and the LengthFilter keeps its
        // text at most digits characters long.
        editText = new EditText(getContext());
        editText.setId(R.id.pin_edit_text);
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        editText.setTextColor(getResources().getColor(android.R.color.transparent));
        editText.setCursorVisible(false);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        editText.setInputType(inputType);
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusableInTouchMode);
        editText.setOnFocusChangeListener(new PinFocusListener(this));
        editText.addTextChangedListener(new PinTextWatcher(this));
        editText.requestFocus();
        addView(editText);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public void showKeyboard() {
        postDelayed(new h_2(this, 14), 200);
    }

    public int getInputType() {
        return inputType;
    }

    public String getMask() {
        return mask;
    }

    public int getDigitWidth() {
        return digitWidth;
    }

    public int getDigitHeight() {
        return digitHeight;
    }

    public int getDigitSpacing() {
        return digitSpacing;
    }

    public int getDigitElevation() {
        return digitElevation;
    }

    public int getDigitBackground() {
        return digitBackground;
    }

    public int getDigitTextColor() {
        return digitTextColor;
    }

    public int getDigitTextSize() {
        return digitTextSize;
    }

    public int getDigits() {
        return digits;
    }

    public int getAccentType() {
        return accentType;
    }

    public int getAccentWidth() {
        return accentWidth;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Stores the listener in a field instead of registering it with View, so focus changes of this
     * group itself never call it; focus on the EditText is handled by PinFocusListener.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return focusChangeListener;
    }

    public OnPinEnteredListener getOnPinEnteredListener() {
        return onPinEnteredListener;
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }

    /**
     * Longer input is cut to the first digits characters; with 4 digits, "123456" sets "1234". A
     * null text throws NullPointerException.
     */
    public void setText(CharSequence text) {
        editText.setText(text.length() > digits ? text.subSequence(0, digits) : text);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 boxes of 100 px with 40 px spacing give 4*100 + 3*40 = 520 px. Padding and
        // twice the elevation are then added on both axes.
        int childWidth = digitWidth * digits + (digits - 1) * digitSpacing;
        setMeasuredDimension(
                childWidth + getPaddingLeft() + getPaddingRight() + digitElevation * 2,
                digitHeight + getPaddingTop() + getPaddingBottom() + digitElevation * 2
        );

        // Every child, the EditText included, is measured with the full measured height as an
        // exact height.
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, childHeight);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < digits; i++) {
            View view = getChildAt(i);
            // widthSpan equals i * (digitWidth + digitSpacing), so with 100 px boxes and 40 px
            // spacing box 2 starts 280 px in. The full elevation is added on the left, but only
            // half of it on top.
            int widthSpan = digitWidth * i + (i > 0 ? digitSpacing * i : 0);
            view.layout(
                    getPaddingLeft() + widthSpan + digitElevation,
                    getPaddingTop() + digitElevation / 2,
                    getPaddingLeft() + widthSpan + digitElevation + digitWidth,
                    getPaddingTop() + digitElevation / 2 + digitHeight
            );
        }

        // The EditText is laid out one pixel wide along the left edge at full height. It stays in
        // the layout this way while taking almost no visible space.
        View view = getChildAt(digits);
        view.layout(0, 0, 1, getMeasuredHeight());
    }

    /**
     * This is an inner class, so each box reads accentColor, accentWidth and showAccent from its
     * group.
     */
    public final class DigitView extends AppCompatTextView {
        private final Paint paint;

        public DigitView(Context context) {
            super(context, null, 0);
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColor);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws a bar accentWidth pixels tall across the bottom when the box is selected or
            // when showAccent is false; e.g. a 100 px box with a 6 px accent fills rows 94 to 100.
            if (isSelected() || !showAccent) {
                canvas.drawRect(0, this.getHeight() - accentWidth, this.getWidth(), this.getHeight(), paint);
            }
        }
    }

    /**
     * PinTextWatcher calls onQueryChanged with the whole text every time an edit leaves it exactly
     * digits characters long.
     */
    public interface OnPinEnteredListener {
        void onQueryChanged(String pin);
    }
}
