/*
 * Binds the pin_confirmation_layout layout's localized title, PIN entry view and key container to
 * fields under a LinearLayout root. bind resolves the three IDs in order and throws on the first
 * missing one before it builds the binding; inflate only builds the tree first. The public
 * constructor also lets code wrap views directly, without those checks.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.LocalizedTextView;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

/** View binding for layout pin_confirmation_layout. */
public final class PinConfirmationLayoutBinding {
    private final LinearLayout rootView;
    public final LocalizedTextView pinConfirmationPageTitle;
    public final TVCustomPinEditTextView pin;
    /**
     * Must itself be a LinearLayout; another container class under pin_view_keys_container fails
     * the typed lookup in bind.
     */
    public final LinearLayout pinViewKeysContainer;

    public PinConfirmationLayoutBinding(LinearLayout rootView, LocalizedTextView pinConfirmationPageTitle, TVCustomPinEditTextView pin, LinearLayout pinViewKeysContainer) {
        this.rootView = rootView;
        this.pinConfirmationPageTitle = pinConfirmationPageTitle;
        this.pin = pin;
        this.pinViewKeysContainer = pinViewKeysContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PinConfirmationLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating detached and then calling addView keeps the root's layout parameters from
        // parent and attaches the root at most once; true with a null parent throws.
        View root = inflater.inflate(R.layout.pin_confirmation_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PinConfirmationLayoutBinding bind(View rootView) {
        LocalizedTextView pinConfirmationPageTitle = rootView.findViewById(R.id.pin_confirmation_page_title);
        if (pinConfirmationPageTitle == null) {
            throw missing(rootView, R.id.pin_confirmation_page_title);
        }
        // The short ID pin is resolved only within this root's subtree, so a view with the same ID
        // elsewhere in the window is not picked up.
        TVCustomPinEditTextView pin = rootView.findViewById(R.id.pin);
        if (pin == null) {
            throw missing(rootView, R.id.pin);
        }
        LinearLayout pinViewKeysContainer = rootView.findViewById(R.id.pin_view_keys_container);
        if (pinViewKeysContainer == null) {
            throw missing(rootView, R.id.pin_view_keys_container);
        }
        // Reached only after all three lookups succeed; the root cast needs a LinearLayout top
        // element.
        return new PinConfirmationLayoutBinding((LinearLayout) rootView, pinConfirmationPageTitle, pin, pinViewKeysContainer);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
