/*
 * Makes a button with a medium-weight bundled font and, when created from a layout, with its
 * android:text resource reference replaced by a string resolved through the app's network config.
 * The code-only constructor chooses the medium or medium-italic font file from the current
 * typeface. The layout constructors apply the typeface through FontCache using the BUTTON_EX
 * attribute set and then resolve the text.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.TextViewAttrs;
import com.symerex.client.connect.core.util.ClientUtils;

import app.ui.FontCache;

import app.connect.component.ConnectComponentImpl;

public class ButtonEx extends Button {

    public ButtonEx(final Context context) {
        super(context);
        // Skipped in layout editor previews, so no font asset is loaded there.
        if (!isInEditMode()) {
            setTypeface(FontCache.loadTypeface(getContext(),
                    getTypeface() != null && getTypeface().isItalic() ?  "Roboto-MediumItalic.ttf" : "Roboto-Medium.ttf"));
        }
    }

    public ButtonEx(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        FontCache.applyTypeface(this, context, attrs, TextViewAttrs.BUTTON_EX);
        setTextFromAttributes(attrs);
    }

    public ButtonEx(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        FontCache.applyTypeface(this, context, attrs, TextViewAttrs.BUTTON_EX);
        setTextFromAttributes(attrs);
    }

    public final void setTextFromAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            int title = ClientUtils.ZERO;
            // Gives -1 when android:text is missing or is a literal; the inflated text then stays
            // as it is.
            int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (id != -1) {
                // Throws ClassCastException unless AppManager.appDependencies is a
                // ConnectComponentImpl.
                setText(((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig().getResolvedString(id));
            }
        }
    }
}
