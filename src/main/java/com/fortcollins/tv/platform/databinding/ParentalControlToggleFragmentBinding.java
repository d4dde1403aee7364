/*
 * Binds the parental_control_toggle_fragment layout's title, message and PIN entry view into final
 * fields under a LinearLayout root. inflate creates the views and passes the root to bind. bind
 * checks the three IDs in order and calls the private constructor only when all are present, so no
 * field of a built instance is null.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

/** View binding for layout parental_control_toggle_fragment. */
public final class ParentalControlToggleFragmentBinding {
    private final LinearLayout rootView;
    public final TextView txtParentalControlTitle;
    public final TextView txtParentalControlMsg;
    /**
     * Typed as TVCustomPinEditTextView; a different widget under parental_control_pin_txt fails
     * with ClassCastException during bind rather than on later use.
     */
    public final TVCustomPinEditTextView parentalControlPinTxt;

    private ParentalControlToggleFragmentBinding(LinearLayout rootView, TextView txtParentalControlTitle, TextView txtParentalControlMsg, TVCustomPinEditTextView parentalControlPinTxt) {
        this.rootView = rootView;
        this.txtParentalControlTitle = txtParentalControlTitle;
        this.txtParentalControlMsg = txtParentalControlMsg;
        this.parentalControlPinTxt = parentalControlPinTxt;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ParentalControlToggleFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attachment is done afterwards by addView, not by the inflater, so bind wraps the
        // inflated root whether or not it was attached.
        View root = inflater.inflate(R.layout.parental_control_toggle_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ParentalControlToggleFragmentBinding bind(View rootView) {
        // Title and message share the TextView type, so only their distinct IDs keep them apart.
        TextView txtParentalControlTitle = rootView.findViewById(R.id.txt_parental_control_title);
        if (txtParentalControlTitle == null) {
            throw missing(rootView, R.id.txt_parental_control_title);
        }
        TextView txtParentalControlMsg = rootView.findViewById(R.id.txt_parental_control_msg);
        if (txtParentalControlMsg == null) {
            throw missing(rootView, R.id.txt_parental_control_msg);
        }
        TVCustomPinEditTextView parentalControlPinTxt = rootView.findViewById(R.id.parental_control_pin_txt);
        if (parentalControlPinTxt == null) {
            throw missing(rootView, R.id.parental_control_pin_txt);
        }
        // The root cast needs a LinearLayout top element and runs only after all three lookups
        // succeed.
        return new ParentalControlToggleFragmentBinding((LinearLayout) rootView, txtParentalControlTitle, txtParentalControlMsg, parentalControlPinTxt);
    }

    private static NullPointerException missing(View rootView, int id) {
        // The message carries the full resource name, for example ending in
        // id/parental_control_pin_txt when the PIN view is absent.
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
