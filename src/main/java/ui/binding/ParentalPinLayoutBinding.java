/*
 * Holds the pin entry field, title and message views of a parental pin layout. The root
 * LinearLayout passed to the constructor is accepted but not kept.
 */
package ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

public final class ParentalPinLayoutBinding {
    public final TVCustomPinEditTextView pinEditText;
    public final TextView titleView;
    public final TextView messageView;

    public ParentalPinLayoutBinding(LinearLayout linearLayout, TVCustomPinEditTextView tVCustomPinEditTextView, TextView textView, TextView textView2) {
        this.pinEditText = tVCustomPinEditTextView;
        this.titleView = textView;
        this.messageView = textView2;
    }
}
