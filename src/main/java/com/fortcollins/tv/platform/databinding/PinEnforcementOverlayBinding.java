/*
 * Binds the pin_enforcement_overlay layout: a title, a message and a PIN entry view under a
 * LinearLayout root. inflate creates the tree and hands its root to bind. bind looks up the IDs in
 * declaration order, throws on the first absent one and otherwise calls the private constructor.
 * Instances therefore exist only with all three views present.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

/** View binding for layout pin_enforcement_overlay. */
public final class PinEnforcementOverlayBinding {
    private final LinearLayout rootView;
    public final TextView pinEnforcementOverlayTitle;
    public final TextView pinEnforcementOverlayMsg;
    /**
     * The PIN entry view; its class is checked at lookup, so a different widget under this ID
     * fails binding with ClassCastException.
     */
    public final TVCustomPinEditTextView pinEnforcementOverlayTxt;

    private PinEnforcementOverlayBinding(LinearLayout rootView, TextView pinEnforcementOverlayTitle, TextView pinEnforcementOverlayMsg, TVCustomPinEditTextView pinEnforcementOverlayTxt) {
        this.rootView = rootView;
        this.pinEnforcementOverlayTitle = pinEnforcementOverlayTitle;
        this.pinEnforcementOverlayMsg = pinEnforcementOverlayMsg;
        this.pinEnforcementOverlayTxt = pinEnforcementOverlayTxt;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PinEnforcementOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Layout parameters come from parent while attachment waits for addView, so passing true
        // with a null parent throws there.
        View root = inflater.inflate(R.layout.pin_enforcement_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PinEnforcementOverlayBinding bind(View rootView) {
        // The check order decides which ID the exception names when several are absent: the title
        // is reported before the message and the PIN view.
        TextView pinEnforcementOverlayTitle = rootView.findViewById(R.id.pin_enforcement_overlay_title);
        if (pinEnforcementOverlayTitle == null) {
            throw missing(rootView, R.id.pin_enforcement_overlay_title);
        }
        TextView pinEnforcementOverlayMsg = rootView.findViewById(R.id.pin_enforcement_overlay_msg);
        if (pinEnforcementOverlayMsg == null) {
            throw missing(rootView, R.id.pin_enforcement_overlay_msg);
        }
        TVCustomPinEditTextView pinEnforcementOverlayTxt = rootView.findViewById(R.id.pin_enforcement_overlay_txt);
        if (pinEnforcementOverlayTxt == null) {
            throw missing(rootView, R.id.pin_enforcement_overlay_txt);
        }
        // The root cast runs last; a root that is not a LinearLayout passes all lookups and fails
        // here.
        return new PinEnforcementOverlayBinding((LinearLayout) rootView, pinEnforcementOverlayTitle, pinEnforcementOverlayMsg, pinEnforcementOverlayTxt);
    }

    private static NullPointerException missing(View rootView, int id) {
        // getResourceName resolves the ID through the root's Resources, so the message shows a
        // name such as id/pin_enforcement_overlay_txt rather than a number.
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
