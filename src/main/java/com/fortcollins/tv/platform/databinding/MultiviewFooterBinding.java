/*
 * Binds the multiview_footer layout's channel logo, channel number and two program text views into
 * typed fields under a ConstraintLayout root. inflate creates the tree and delegates to bind,
 * which looks up each ID under the root, fails fast on the first absent one and then builds the
 * binding. The constructor is public, so a binding can also be put together directly from views
 * without any of these checks.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;

/** View binding for layout multiview_footer. */
public final class MultiviewFooterBinding {
    private final ConstraintLayout rootView;
    public final SimpleDraweeView ivChannelLogo;
    public final TextView tvChannelNumber;
    public final TextView tvProgramDetails;
    public final TextView tvProgramTitle;

    /**
     * Stores its arguments unchecked, so null views are accepted here, unlike in bind.
     */
    public MultiviewFooterBinding(ConstraintLayout rootView, SimpleDraweeView ivChannelLogo, TextView tvChannelNumber, TextView tvProgramDetails, TextView tvProgramTitle) {
        this.rootView = rootView;
        this.ivChannelLogo = ivChannelLogo;
        this.tvChannelNumber = tvChannelNumber;
        this.tvProgramDetails = tvProgramDetails;
        this.tvProgramTitle = tvProgramTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MultiviewFooterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps layout parameters from parent but leaves attachment to the
        // explicit addView below, so bind receives the footer root itself; true with a null parent
        // throws from addView.
        View root = inflater.inflate(R.layout.multiview_footer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MultiviewFooterBinding bind(View rootView) {
        // The logo is typed as SimpleDraweeView; if the view under this ID is another class, the
        // typed findViewById result fails with ClassCastException at this assignment.
        SimpleDraweeView ivChannelLogo = rootView.findViewById(R.id.iv_channel_logo);
        if (ivChannelLogo == null) {
            throw missing(rootView, R.id.iv_channel_logo);
        }
        TextView tvChannelNumber = rootView.findViewById(R.id.tv_channel_number);
        if (tvChannelNumber == null) {
            throw missing(rootView, R.id.tv_channel_number);
        }
        TextView tvProgramDetails = rootView.findViewById(R.id.tv_program_details);
        if (tvProgramDetails == null) {
            throw missing(rootView, R.id.tv_program_details);
        }
        TextView tvProgramTitle = rootView.findViewById(R.id.tv_program_title);
        if (tvProgramTitle == null) {
            throw missing(rootView, R.id.tv_program_title);
        }
        // Reached only when all four lookups returned non-null views; the root cast requires the
        // layout's top element to be a ConstraintLayout.
        return new MultiviewFooterBinding((ConstraintLayout) rootView, ivChannelLogo, tvChannelNumber, tvProgramDetails, tvProgramTitle);
    }

    private static NullPointerException missing(View rootView, int id) {
        // Builds the exception without throwing it; each caller throws it at the point of the
        // failed lookup.
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
