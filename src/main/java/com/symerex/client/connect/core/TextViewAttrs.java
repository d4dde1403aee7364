/*
 * Gathers the platform resource's styleable arrays of three custom text widgets under one class
 * for attribute lookups.
 */
package com.symerex.client.connect.core;

import com.fortcollins.tv.platform.R;

public final class TextViewAttrs {
    public static final int[] ANIMATED_TEXT_VIEW = R.styleable.AnimatedTextView;
    public static final int[] BUTTON_EX = R.styleable.ButtonEx;
    public static final int[] pinEditText = R.styleable.CustomPinEditTextView;
}
