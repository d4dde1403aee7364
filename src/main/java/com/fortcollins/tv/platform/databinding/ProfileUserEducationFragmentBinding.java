/*
 * Binds the profile_user_education_fragment layout: an avatar image, a localized title, a text
 * view and two AnimatedButton actions, all under a LinearLayout root. inflate builds the tree and
 * passes the root to bind. bind finds each ID in order, stops at the first missing one with a
 * NullPointerException, and then calls the constructor. Because the constructor is public, callers
 * can also build an instance from views directly, skipping the lookups and null checks.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.LocalizedTextView;

/** View binding for layout profile_user_education_fragment. */
public final class ProfileUserEducationFragmentBinding {
    private final LinearLayout rootView;
    public final SimpleDraweeView avatar;
    /**
     * Both buttons share the AnimatedButton type, so fields and constructor arguments line up only
     * by position; swapping cancel and create-a-profile would compile.
     */
    public final AnimatedButton userEducationCancel;
    public final AnimatedButton userEducationCreateAProfile;
    public final TextView userEducationText;
    public final LocalizedTextView userEducationTitle;

    /**
     * Takes the root first and then the children in the order bind passes them; no argument is
     * checked.
     */
    public ProfileUserEducationFragmentBinding(LinearLayout rootView, SimpleDraweeView avatar, AnimatedButton userEducationCancel, AnimatedButton userEducationCreateAProfile, TextView userEducationText, LocalizedTextView userEducationTitle) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.userEducationCancel = userEducationCancel;
        this.userEducationCreateAProfile = userEducationCreateAProfile;
        this.userEducationText = userEducationText;
        this.userEducationTitle = userEducationTitle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ProfileUserEducationFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Detached inflation is followed by an optional addView; with attachToParent true the
        // parent must be non-null.
        View root = inflater.inflate(R.layout.profile_user_education_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProfileUserEducationFragmentBinding bind(View rootView) {
        // The avatar is typed as SimpleDraweeView; a view of another class under this ID fails
        // with ClassCastException here.
        SimpleDraweeView avatar = rootView.findViewById(R.id.avatar);
        if (avatar == null) {
            throw missing(rootView, R.id.avatar);
        }
        AnimatedButton userEducationCancel = rootView.findViewById(R.id.user_education_cancel);
        if (userEducationCancel == null) {
            throw missing(rootView, R.id.user_education_cancel);
        }
        AnimatedButton userEducationCreateAProfile = rootView.findViewById(R.id.user_education_create_a_profile);
        if (userEducationCreateAProfile == null) {
            throw missing(rootView, R.id.user_education_create_a_profile);
        }
        TextView userEducationText = rootView.findViewById(R.id.user_education_text);
        if (userEducationText == null) {
            throw missing(rootView, R.id.user_education_text);
        }
        LocalizedTextView userEducationTitle = rootView.findViewById(R.id.user_education_title);
        if (userEducationTitle == null) {
            throw missing(rootView, R.id.user_education_title);
        }
        // Reached only with all five children found; the root must be a LinearLayout for the cast
        // to succeed.
        return new ProfileUserEducationFragmentBinding((LinearLayout) rootView, avatar, userEducationCancel, userEducationCreateAProfile, userEducationText, userEducationTitle);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
