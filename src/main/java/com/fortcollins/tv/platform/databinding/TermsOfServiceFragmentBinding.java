/*
 * Wraps the terms_of_service_fragment layout, whose root is a ScrollView, with direct references
 * to its body and title views. inflate builds the view tree and hands its root to bind. bind looks
 * up each required child by ID and throws before building the object if one is absent.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.LocalizedTextView;

/** View binding for layout terms_of_service_fragment. */
public final class TermsOfServiceFragmentBinding {
    private final ScrollView rootView;
    public final TextView termsOfServiceBody;
    public final LocalizedTextView termsOfServiceTitleTxt;
    /**
     * Holds the same ScrollView object as rootView, because bind passes the root for both, so this
     * field needs no child lookup.
     */
    public final ScrollView termsOfServiceScroll;

    public TermsOfServiceFragmentBinding(ScrollView rootView, TextView termsOfServiceBody, LocalizedTextView termsOfServiceTitleTxt, ScrollView termsOfServiceScroll) {
        this.rootView = rootView;
        this.termsOfServiceBody = termsOfServiceBody;
        this.termsOfServiceTitleTxt = termsOfServiceTitleTxt;
        this.termsOfServiceScroll = termsOfServiceScroll;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static TermsOfServiceFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from the parent without
        // attaching the root. Attachment happens below only when asked for, and a null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.terms_of_service_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TermsOfServiceFragmentBinding bind(View rootView) {
        TextView termsOfServiceBody = rootView.findViewById(R.id.terms_of_service_body);
        if (termsOfServiceBody == null) {
            throw missing(rootView, R.id.terms_of_service_body);
        }
        LocalizedTextView termsOfServiceTitleTxt = rootView.findViewById(R.id.terms_of_service_title_txt);
        if (termsOfServiceTitleTxt == null) {
            throw missing(rootView, R.id.terms_of_service_title_txt);
        }
        return new TermsOfServiceFragmentBinding((ScrollView) rootView, termsOfServiceBody, termsOfServiceTitleTxt, (ScrollView) rootView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
