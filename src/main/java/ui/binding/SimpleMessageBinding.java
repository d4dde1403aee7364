/*
 * Holds a message layout's inner LinearLayout and its TextView. The first LinearLayout argument is
 * accepted but not stored.
 */
package ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class SimpleMessageBinding {
    public final LinearLayout contentLayout;
    public final TextView messageView;

    public SimpleMessageBinding(LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView) {
        this.contentLayout = linearLayout2;
        this.messageView = textView;
    }
}
