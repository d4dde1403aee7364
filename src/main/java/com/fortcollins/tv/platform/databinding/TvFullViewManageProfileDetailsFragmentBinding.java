/*
 * Wraps the tv_full_view_manage_profile_details_fragment layout, whose root is a LinearLayout,
 * with references to its page title, profile image and editable name field. inflate builds the
 * tree and hands its root to bind. bind finds the three children by ID and throws on the first one
 * that is absent. The constructor is private, so bind is the only way an instance is made.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.LocalizedTextView;

/** View binding for layout tv_full_view_manage_profile_details_fragment. */
public final class TvFullViewManageProfileDetailsFragmentBinding {
    private final LinearLayout rootView;
    public final LocalizedTextView profileDetailsPageTitle;
    public final SimpleDraweeView profileImage;
    public final EditText profileName;

    private TvFullViewManageProfileDetailsFragmentBinding(LinearLayout rootView, LocalizedTextView profileDetailsPageTitle, SimpleDraweeView profileImage, EditText profileName) {
        this.rootView = rootView;
        this.profileDetailsPageTitle = profileDetailsPageTitle;
        this.profileImage = profileImage;
        this.profileName = profileName;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TvFullViewManageProfileDetailsFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tv_full_view_manage_profile_details_fragment, parent, false);
        // Attaching after inflation, instead of through the inflater, means bind always receives
        // the layout's own root rather than the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TvFullViewManageProfileDetailsFragmentBinding bind(View rootView) {
        LocalizedTextView profileDetailsPageTitle = rootView.findViewById(R.id.profile_details_page_title);
        if (profileDetailsPageTitle == null) {
            throw missing(rootView, R.id.profile_details_page_title);
        }
        SimpleDraweeView profileImage = rootView.findViewById(R.id.profile_image);
        if (profileImage == null) {
            throw missing(rootView, R.id.profile_image);
        }
        EditText profileName = rootView.findViewById(R.id.profile_name);
        if (profileName == null) {
            throw missing(rootView, R.id.profile_name);
        }
        // The cast requires the root to be a LinearLayout; any other root type throws
        // ClassCastException here, after all lookups have succeeded.
        return new TvFullViewManageProfileDetailsFragmentBinding((LinearLayout) rootView, profileDetailsPageTitle, profileImage, profileName);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
