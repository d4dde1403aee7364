/*
 * TextView that, when inflated from XML, swaps the text given by a resource reference in
 * android:text for the network config's resolved string for that ID. Localizing runs after the
 * base constructor has set the XML text, so the resolved string replaces it; views built in code
 * with only a Context keep whatever text is set later.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ClientUtils;

import app.connect.component.ConnectComponentImpl;

/**
 * Extends android TextView to allow for localized text
 */
public class LocalizedTextView extends AppCompatTextView {
    public LocalizedTextView(Context context) {
        super(context);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localizeText(attrs);
    }

    public LocalizedTextView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        localizeText(attrs);
    }

    public final void localizeText(AttributeSet attrs) {
        if (attrs != null) {
            int attr = ClientUtils.ZERO;
            // The default -1 is returned when android:text is absent or holds a literal instead of
            // a resource ID, and such text stays as written.
            int textId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (textId != -1) {
                ConnectComponentImpl appDependencies = (ConnectComponentImpl) AppManager.appDependencies;
                setText(appDependencies.getNetworkConfig().getResolvedString(textId));
            }
        }
    }
}
