/*
 * Wraps the tv_legal_menu_fragment layout, whose root is a LinearLayout, with references to one
 * legal text view and six menu option text views. inflate builds the view tree from the layout and
 * passes its root to bind. bind resolves all seven children by ID, in the order the fields are
 * declared, and throws on the first one absent, so a built binding holds no null view. The
 * constructor is private, so bind is the only path to an instance.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;

/** View binding for layout tv_legal_menu_fragment. */
public final class TvLegalMenuFragmentBinding {
    /**
     * The layout root returned by getRoot; every other field is a child found under it.
     */
    private final LinearLayout rootView;
    public final TextView tvLegalMenuLegalText;
    public final TextView tvLegalMenuOptionAboutNielsen;
    public final TextView tvLegalMenuOptionAccessibilityStatement;
    public final TextView tvLegalMenuOptionDns;
    public final TextView tvLegalMenuOptionPrivacyCenter;
    public final TextView tvLegalMenuOptionPrivacyPolicyText;
    public final TextView tvLegalMenuOptionTermsCondition;

    private TvLegalMenuFragmentBinding(LinearLayout rootView, TextView tvLegalMenuLegalText, TextView tvLegalMenuOptionAboutNielsen, TextView tvLegalMenuOptionAccessibilityStatement, TextView tvLegalMenuOptionDns, TextView tvLegalMenuOptionPrivacyCenter, TextView tvLegalMenuOptionPrivacyPolicyText, TextView tvLegalMenuOptionTermsCondition) {
        this.rootView = rootView;
        this.tvLegalMenuLegalText = tvLegalMenuLegalText;
        this.tvLegalMenuOptionAboutNielsen = tvLegalMenuOptionAboutNielsen;
        this.tvLegalMenuOptionAccessibilityStatement = tvLegalMenuOptionAccessibilityStatement;
        this.tvLegalMenuOptionDns = tvLegalMenuOptionDns;
        this.tvLegalMenuOptionPrivacyCenter = tvLegalMenuOptionPrivacyCenter;
        this.tvLegalMenuOptionPrivacyPolicyText = tvLegalMenuOptionPrivacyPolicyText;
        this.tvLegalMenuOptionTermsCondition = tvLegalMenuOptionTermsCondition;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TvLegalMenuFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent, when given, lets the inflater build the root's layout params. The false flag
        // keeps the inflater from attaching, so that the root, not the parent, reaches bind.
        View root = inflater.inflate(R.layout.tv_legal_menu_fragment, parent, false);
        if (attachToParent) {
            // Only reached when attachToParent is true; a null parent then throws
            // NullPointerException here, before bind runs.
            parent.addView(root);
        }
        return bind(root);
    }

    public static TvLegalMenuFragmentBinding bind(View rootView) {
        // Each lookup searches the whole tree under the root, not only its direct children, so the
        // option views may sit inside nested groups.
        TextView tvLegalMenuLegalText = rootView.findViewById(R.id.tv_legal_menu_legal_text);
        if (tvLegalMenuLegalText == null) {
            throw missing(rootView, R.id.tv_legal_menu_legal_text);
        }
        TextView tvLegalMenuOptionAboutNielsen = rootView.findViewById(R.id.tv_legal_menu_option_about_nielsen);
        if (tvLegalMenuOptionAboutNielsen == null) {
            throw missing(rootView, R.id.tv_legal_menu_option_about_nielsen);
        }
        TextView tvLegalMenuOptionAccessibilityStatement = rootView.findViewById(R.id.tv_legal_menu_option_accessibility_statement);
        if (tvLegalMenuOptionAccessibilityStatement == null) {
            throw missing(rootView, R.id.tv_legal_menu_option_accessibility_statement);
        }
        TextView tvLegalMenuOptionDns = rootView.findViewById(R.id.tv_legal_menu_option_dns);
        if (tvLegalMenuOptionDns == null) {
            throw missing(rootView, R.id.tv_legal_menu_option_dns);
        }
        TextView tvLegalMenuOptionPrivacyCenter = rootView.findViewById(R.id.tv_legal_menu_option_privacy_center);
        if (tvLegalMenuOptionPrivacyCenter == null) {
            throw missing(rootView, R.id.tv_legal_menu_option_privacy_center);
        }
        TextView tvLegalMenuOptionPrivacyPolicyText = rootView.findViewById(R.id.tv_legal_menu_option_privacy_policy_text);
        if (tvLegalMenuOptionPrivacyPolicyText == null) {
            throw missing(rootView, R.id.tv_legal_menu_option_privacy_policy_text);
        }
        TextView tvLegalMenuOptionTermsCondition = rootView.findViewById(R.id.tv_legal_menu_option_terms_condition);
        if (tvLegalMenuOptionTermsCondition == null) {
            throw missing(rootView, R.id.tv_legal_menu_option_terms_condition);
        }
        // The cast to LinearLayout throws ClassCastException for any other root type, after all
        // seven lookups have succeeded.
        return new TvLegalMenuFragmentBinding((LinearLayout) rootView, tvLegalMenuLegalText, tvLegalMenuOptionAboutNielsen, tvLegalMenuOptionAccessibilityStatement, tvLegalMenuOptionDns, tvLegalMenuOptionPrivacyCenter, tvLegalMenuOptionPrivacyPolicyText, tvLegalMenuOptionTermsCondition);
    }

    /**
     * Returns the exception for bind to throw. Its message carries the full resource name of the
     * absent view, taken from getResourceName.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
