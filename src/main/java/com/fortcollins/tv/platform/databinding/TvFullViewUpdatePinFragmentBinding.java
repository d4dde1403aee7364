/*
 * Wraps the tv_full_view_update_pin_fragment layout, whose root is a LinearLayout, with references
 * to its page title, its PIN entry view and the container of key views. inflate builds the tree
 * and passes its root to bind. bind resolves each child by ID and throws a NullPointerException
 * that names the first one absent.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.LocalizedTextView;
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView;

/** View binding for layout tv_full_view_update_pin_fragment. */
public final class TvFullViewUpdatePinFragmentBinding {
    private final LinearLayout rootView;
    public final LocalizedTextView changePinPageTitle;
    public final TVCustomPinEditTextView pin;
    /**
     * Holds the container found by ID inside the root, not the root itself.
     */
    public final LinearLayout pinViewKeysContainer;

    public TvFullViewUpdatePinFragmentBinding(LinearLayout rootView, LocalizedTextView changePinPageTitle, TVCustomPinEditTextView pin, LinearLayout pinViewKeysContainer) {
        this.rootView = rootView;
        this.changePinPageTitle = changePinPageTitle;
        this.pin = pin;
        this.pinViewKeysContainer = pinViewKeysContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TvFullViewUpdatePinFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true the parent must not be null, since addView is called on it
        // below.
        View root = inflater.inflate(R.layout.tv_full_view_update_pin_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TvFullViewUpdatePinFragmentBinding bind(View rootView) {
        LocalizedTextView changePinPageTitle = rootView.findViewById(R.id.change_pin_page_title);
        if (changePinPageTitle == null) {
            throw missing(rootView, R.id.change_pin_page_title);
        }
        // The found view is assigned straight to TVCustomPinEditTextView, so a view with this ID
        // but of another type throws ClassCastException rather than the missing-view error.
        TVCustomPinEditTextView pin = rootView.findViewById(R.id.pin);
        if (pin == null) {
            throw missing(rootView, R.id.pin);
        }
        LinearLayout pinViewKeysContainer = rootView.findViewById(R.id.pin_view_keys_container);
        if (pinViewKeysContainer == null) {
            throw missing(rootView, R.id.pin_view_keys_container);
        }
        return new TvFullViewUpdatePinFragmentBinding((LinearLayout) rootView, changePinPageTitle, pin, pinViewKeysContainer);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
