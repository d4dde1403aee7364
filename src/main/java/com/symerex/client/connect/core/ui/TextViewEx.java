/*
 * Text view that applies a cached Roboto typeface and, when inflated from XML, replaces a
 * resource-based android:text with the string resolved through the app's network configuration.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.PlaybackNotifier;

import app.ui.FontCache;

import app.connect.component.ConnectComponentImpl;

public class TextViewEx extends LocalizedTextView
{
    public TextViewEx(Context context)
    {
        super(context);

        // Skipped in the layout preview; otherwise an italic current typeface selects
        // Roboto-MediumItalic.ttf instead of Roboto-Medium.ttf.
        if (!this.isInEditMode())
        {
            String fontPostfix = "";
            if ((getTypeface() != null) && getTypeface().isItalic())
            {
                fontPostfix = "Italic";
            }
            setTypeface(FontCache.loadTypeface(getContext(), "Roboto-Medium" + fontPostfix + ".ttf"));
        }
    }

    public TextViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        FontCache.applyTypeface(this, context, attrs, PlaybackNotifier.fontAttributes);
        // Runs after the base constructor has set the text, so a resolved string overrides the one
        // taken from resources.
        setTextFromAttributes(attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        FontCache.applyTypeface(this, context, attrs, PlaybackNotifier.fontAttributes);
        setTextFromAttributes(attrs);
    }

    private void setTextFromAttributes(final AttributeSet attrs)
    {
        if (attrs != null)
        {
            final String android = "http://schemas.android.com/apk/res/android";
            int ZERO = com.symerex.client.connect.core.util.ClientUtils.ZERO;
            // Returns -1 when android:text is absent or is literal text rather than a resource
            // reference; in that case the text already set is kept.
            final int textId = attrs.getAttributeResourceValue(android, "text", -1);
            if (textId != -1)
            {
                setText(((ConnectComponentImpl)AppManager.appDependencies).getNetworkConfig().getResolvedString(textId));
            }
        }
    }
}
