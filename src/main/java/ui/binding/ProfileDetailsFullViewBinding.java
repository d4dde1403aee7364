/*
 * Holds typed references to a profile details layout: the root LinearLayout, two AnimatedButtons,
 * a localized title, a logo image and a PIN text field. Every field is final and set once in the
 * constructor.
 */
package ui.binding;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.LocalizedTextView;

public final class ProfileDetailsFullViewBinding {
    public final AnimatedButton primaryButton;

    public final EditText pinInput;
    public final LinearLayout rootView;
    public final AnimatedButton secondaryButton;

    public final LocalizedTextView titleView;
    public final SimpleDraweeView logoView;

    /**
     * The arguments come in a different order from the fields: title and logo sit between the two
     * buttons, and the pin field comes just before the second button.
     */
    public ProfileDetailsFullViewBinding(LinearLayout linearLayout, AnimatedButton animatedButton, LocalizedTextView localizedTextView, SimpleDraweeView simpleDraweeView, EditText editText, AnimatedButton animatedButton2) {
        this.rootView = linearLayout;
        this.primaryButton = animatedButton;
        this.titleView = localizedTextView;
        this.logoView = simpleDraweeView;
        this.pinInput = editText;
        this.secondaryButton = animatedButton2;
    }
}
