/*
 * Draws a PIN entry field as a row of underlined cells and shows one mask glyph for each typed
 * character instead of the text itself. The constructors all call init, which scales the spacing
 * values by screen density, reads the cell count and line colour from XML, builds the repeated
 * mask string and the line paint, and blocks the text-selection menu. Each onDraw splits the
 * available width into maxLength cells and draws an underline per cell, plus a glyph for every
 * cell that already has a character. The setters rebuild maskText or linePaint and then
 * invalidate, so the next draw uses the new values.
 */
package com.symerex.client.connect.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

import com.symerex.client.util.StringUtils;

public class PinEntryView
        extends AppCompatEditText {
    /**
     * A copy of the text paint with lineColor and strokeWidth applied; it draws both the
     * underlines and the mask glyphs, so the glyphs take the line colour.
     */
    public Paint linePaint;
    public String mask = "●";
    /**
     * Distance from each underline up to the glyph baseline; it holds a dp value until init
     * multiplies it by density.
     */
    public float maskBaseline = 16f;
    /**
     * The mask repeated maxLength times by getMaskChars; onDraw draws its character i for the i-th
     * typed character.
     */
    public String maskText = "●";
    public float strokeWidth = 1f;
    /**
     * Recomputed at the start of every onDraw, so any value set from outside is overwritten before
     * it is used.
     */
    public float cellWidth;
    public float cellSpacing = 20f;
    public int lineColor = Color.GRAY;
    public int maxLength = 4;

    /** Keeps the selection action mode from opening, so the entered PIN cannot be copied. */
    private static class SelectionDisabledCallback implements ActionMode.Callback {
        SelectionDisabledCallback() {
        }

        private static void clearMenu(Menu menu) {
            menu.clear();
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // Returning false stops the action mode from being created, so no cut, copy or paste
            // menu appears.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Empties the menu as well, so if prepare is reached anyway there are no items to
            // show.
            clearMenu(menu);
            return false;
        }
    }

    public interface OnPinEnteredListener {
    }

    public PinEntryView(Context context) {
        super(context);
        init(context, null);
    }

    public PinEntryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public PinEntryView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    /**
     * Rebuilt whenever mask or maxLength changes; a maxLength of 0 or less yields an empty string.
     */
    private String getMaskChars() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < this.maxLength; i++) {
            stringBuilder.append(this.mask);
        }
        return stringBuilder.toString();
    }

    /**
     * Called from all constructors. Scales the dp defaults by density, e.g. density 2
     * gives stroke 2px, spacing 40px and baseline 32px. maxLength and textColor come from the
     * android namespace attributes, defaulting to 4 and gray.
     */
    public final void init(Context context, AttributeSet attributeSet) {
        // The fields are multiplied in place, so init must run exactly once per instance; a second
        // call would scale them again.
        float density = context.getResources().getDisplayMetrics().density;
        this.strokeWidth *= density;
        // Removes the default EditText background, so only the lines drawn in onDraw are visible.
        setBackgroundResource(0);
        this.cellSpacing *= density;
        this.maskBaseline *= density;
        if (attributeSet != null) {
            this.maxLength = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
            this.lineColor = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", Color.GRAY);
        }
        if (StringUtils.isNotEmpty(this.mask)) {
            this.maskText = getMaskChars();
        }
        // Copying the text paint keeps its text size and typeface for the glyphs, while the colour
        // and stroke changes leave the EditText's own paint untouched.
        this.linePaint = new Paint(getPaint());
        this.linePaint.setStrokeWidth(this.strokeWidth);
        this.linePaint.setColor(this.lineColor);
        super.setCustomSelectionActionModeCallback(new SelectionDisabledCallback());
    }

    /**
     * Does not call super.onDraw, so the typed characters are never drawn; only the underlines and
     * mask glyphs appear.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Width minus padding minus the gaps between cells; e.g. width 400, no padding, spacing 40
        // and 4 cells gives 400 - 120 = 280, then 70 per cell.
        this.cellWidth = (((float) getWidth()) - ((float) getPaddingRight()) - ((float) getPaddingLeft())) - (this.cellSpacing * ((float) (this.maxLength - 1)));
        this.cellWidth /= (float) this.maxLength;
        int paddingLeft = getPaddingLeft();
        // Underlines sit on the bottom padding edge, and glyph baselines are placed maskBaseline
        // above them.
        int height = getHeight() - getPaddingBottom();
        // Only textWidths[0] is read, so every glyph is centred by the width of the first typed
        // character. It is read only when text is non-empty.
        float[] textWidths = new float[getText().length()];
        TextPaint paint = getPaint();
        Editable text = getText();
        paint.getTextWidths(text, 0, textWidths.length, textWidths);
        int x = paddingLeft;
        // Only maxLength cells are drawn, so any characters past that count get no glyph.
        for (int i = 0; i < this.maxLength; i++) {
            canvas.drawLine((float) x, (float) height, ((float) x) + this.cellWidth, (float) height, this.linePaint);
            if (getText().length() > i) {
                canvas.drawText(this.maskText, i, i + 1, (x + (this.cellWidth / 2.0f)) - (textWidths[0] / 2.0f), ((float) height) - this.maskBaseline, this.linePaint);
            }
            // Casting to int drops the fraction at each step; e.g. cellWidth 70.5 and spacing 40
            // give x = 0, 110, 220, 330.
            x = (int) ((((float) x) + this.cellWidth) + this.cellSpacing);
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    /**
     * Rebuilds linePaint from the current text paint, so text size changes made since init are
     * also picked up.
     */
    public void setLineColor(int color) {
        this.lineColor = color;
        this.linePaint = new Paint(getPaint());
        this.linePaint.setStrokeWidth(this.strokeWidth);
        this.linePaint.setColor(this.lineColor);
        invalidate();
    }

    public void setMask(String mask) {
        this.mask = mask;
        this.maskText = getMaskChars();
        invalidate();
    }

    /**
     * Changes only the number of cells drawn and maskText; the view's input length is not changed
     * here.
     */
    public void setMaxPinLength(int maxLength) {
        this.maxLength = maxLength;
        this.maskText = getMaskChars();
        invalidate();
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
    }
}
