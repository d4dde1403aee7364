/*
 * Wraps the tv_edit_remove_profiles layout, whose root is a LinearLayout, with direct references
 * to its avatar, edit and remove buttons, spacer and name view. inflate builds the view tree from
 * the layout and passes its root to bind. bind resolves every child by ID before the constructor
 * runs, so a built binding never holds a null view.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.ui.AnimatedTextView;

/** View binding for layout tv_edit_remove_profiles. */
public final class TvEditRemoveProfilesBinding {
    private final LinearLayout rootView;
    public final SimpleDraweeView avatar;
    public final AnimatedButton profileButtonEdit;
    public final AnimatedButton profileButtonRemove;
    public final Space profileButtonSpace;
    public final AnimatedTextView profileName;

    public TvEditRemoveProfilesBinding(LinearLayout rootView, SimpleDraweeView avatar, AnimatedButton profileButtonEdit, AnimatedButton profileButtonRemove, Space profileButtonSpace, AnimatedTextView profileName) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.profileButtonEdit = profileButtonEdit;
        this.profileButtonRemove = profileButtonRemove;
        this.profileButtonSpace = profileButtonSpace;
        this.profileName = profileName;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TvEditRemoveProfilesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; the root is added to it below when
        // attachToParent is set.
        View root = inflater.inflate(R.layout.tv_edit_remove_profiles, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks run in field order, so when several views are absent the exception names only the
     * first, which is the avatar if it is among them.
     */
    public static TvEditRemoveProfilesBinding bind(View rootView) {
        SimpleDraweeView avatar = rootView.findViewById(R.id.avatar);
        if (avatar == null) {
            throw missing(rootView, R.id.avatar);
        }
        AnimatedButton profileButtonEdit = rootView.findViewById(R.id.profile_button_edit);
        if (profileButtonEdit == null) {
            throw missing(rootView, R.id.profile_button_edit);
        }
        AnimatedButton profileButtonRemove = rootView.findViewById(R.id.profile_button_remove);
        if (profileButtonRemove == null) {
            throw missing(rootView, R.id.profile_button_remove);
        }
        Space profileButtonSpace = rootView.findViewById(R.id.profile_button_space);
        if (profileButtonSpace == null) {
            throw missing(rootView, R.id.profile_button_space);
        }
        AnimatedTextView profileName = rootView.findViewById(R.id.profile_name);
        if (profileName == null) {
            throw missing(rootView, R.id.profile_name);
        }
        // Throws ClassCastException if the given root is not a LinearLayout, even when every child
        // was found.
        return new TvEditRemoveProfilesBinding((LinearLayout) rootView, avatar, profileButtonEdit, profileButtonRemove, profileButtonSpace, profileName);
    }

    /**
     * Builds, without throwing, the exception for an absent view and names the view by its
     * resource name. getResourceName itself throws Resources.NotFoundException for an ID the
     * resources do not know.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
