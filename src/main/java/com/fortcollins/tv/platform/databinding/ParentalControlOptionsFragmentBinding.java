/*
 * Binds the parental_control_options_fragment layout: a title, a status text and three
 * AnimatedTextView entries under a LinearLayout root. inflate builds the tree and calls bind,
 * which resolves each ID in declaration order and throws at the first one it cannot find. The
 * constructor is private and called only from bind after every null check, so each instance holds
 * five non-null child views.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedTextView;

/** View binding for layout parental_control_options_fragment. */
public final class ParentalControlOptionsFragmentBinding {
    private final LinearLayout rootView;
    /**
     * Stored as a public final field; the binding keeps no copy of the view's text or state.
     */
    public final TextView parentControlsTitleTxt;
    public final AnimatedTextView restrictedMatureContentTxt;
    public final TextView restrictedMatureContentStatus;
    public final AnimatedTextView changePinTxt;
    public final AnimatedTextView forgotPinTxt;

    /**
     * Argument order must match bind's final call; the three AnimatedTextView parameters share a
     * type, so swapping two of them would still compile.
     */
    private ParentalControlOptionsFragmentBinding(LinearLayout rootView, TextView parentControlsTitleTxt, AnimatedTextView restrictedMatureContentTxt, TextView restrictedMatureContentStatus, AnimatedTextView changePinTxt, AnimatedTextView forgotPinTxt) {
        this.rootView = rootView;
        this.parentControlsTitleTxt = parentControlsTitleTxt;
        this.restrictedMatureContentTxt = restrictedMatureContentTxt;
        this.restrictedMatureContentStatus = restrictedMatureContentStatus;
        this.changePinTxt = changePinTxt;
        this.forgotPinTxt = forgotPinTxt;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ParentalControlOptionsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added to parent only when attachToParent is true; true with a null
        // parent throws from addView.
        View root = inflater.inflate(R.layout.parental_control_options_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ParentalControlOptionsFragmentBinding bind(View rootView) {
        // The first absent ID ends binding: if change_pin_txt and forgot_pin_txt were both
        // missing, only change_pin_txt would be reported because it is checked first.
        TextView parentControlsTitleTxt = rootView.findViewById(R.id.parent_controls_title_txt);
        if (parentControlsTitleTxt == null) {
            throw missing(rootView, R.id.parent_controls_title_txt);
        }
        AnimatedTextView restrictedMatureContentTxt = rootView.findViewById(R.id.restricted_mature_content_txt);
        if (restrictedMatureContentTxt == null) {
            throw missing(rootView, R.id.restricted_mature_content_txt);
        }
        // A plain TextView, unlike the AnimatedTextView entry just above; the two are separate
        // views found under separate IDs.
        TextView restrictedMatureContentStatus = rootView.findViewById(R.id.restricted_mature_content_status);
        if (restrictedMatureContentStatus == null) {
            throw missing(rootView, R.id.restricted_mature_content_status);
        }
        AnimatedTextView changePinTxt = rootView.findViewById(R.id.change_pin_txt);
        if (changePinTxt == null) {
            throw missing(rootView, R.id.change_pin_txt);
        }
        AnimatedTextView forgotPinTxt = rootView.findViewById(R.id.forgot_pin_txt);
        if (forgotPinTxt == null) {
            throw missing(rootView, R.id.forgot_pin_txt);
        }
        // The root cast comes last, so a layout with all children but a root that is not a
        // LinearLayout passes every lookup and fails only here.
        return new ParentalControlOptionsFragmentBinding((LinearLayout) rootView, parentControlsTitleTxt, restrictedMatureContentTxt, restrictedMatureContentStatus, changePinTxt, forgotPinTxt);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
