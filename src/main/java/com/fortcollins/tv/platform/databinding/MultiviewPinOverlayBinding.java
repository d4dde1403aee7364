/*
 * Binds the multiview_pin_overlay layout, whose LinearLayout root holds a message view and a
 * localized title. bind checks the two children in order, then stores the root twice: once as the
 * private rootView and once as the public multiviewPinOverlayLayout, so both refer to the same
 * object. inflate only adds building the tree first.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.ui.LocalizedTextView;

/** View binding for layout multiview_pin_overlay. */
public final class MultiviewPinOverlayBinding {
    private final LinearLayout rootView;
    public final TextView multiviewPinOverlayMsg;
    public final LocalizedTextView multiviewPinOverlayTitle;
    /**
     * Not looked up by ID: bind fills it with the root itself, so changes made through this field,
     * such as visibility, apply to the whole overlay.
     */
    public final LinearLayout multiviewPinOverlayLayout;

    /**
     * Public, so callers may pass unrelated views here; only bind guarantees that the root and the
     * layout field are the same view.
     */
    public MultiviewPinOverlayBinding(LinearLayout rootView, TextView multiviewPinOverlayMsg, LocalizedTextView multiviewPinOverlayTitle, LinearLayout multiviewPinOverlayLayout) {
        this.rootView = rootView;
        this.multiviewPinOverlayMsg = multiviewPinOverlayMsg;
        this.multiviewPinOverlayTitle = multiviewPinOverlayTitle;
        this.multiviewPinOverlayLayout = multiviewPinOverlayLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MultiviewPinOverlayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached, then added to parent only when asked; a null parent works only with
        // attachToParent false.
        View root = inflater.inflate(R.layout.multiview_pin_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MultiviewPinOverlayBinding bind(View rootView) {
        TextView multiviewPinOverlayMsg = rootView.findViewById(R.id.multiview_pin_overlay_msg);
        if (multiviewPinOverlayMsg == null) {
            throw missing(rootView, R.id.multiview_pin_overlay_msg);
        }
        LocalizedTextView multiviewPinOverlayTitle = rootView.findViewById(R.id.multiview_pin_overlay_title);
        if (multiviewPinOverlayTitle == null) {
            throw missing(rootView, R.id.multiview_pin_overlay_title);
        }
        // The same rootView is cast twice, so a root that is not a LinearLayout fails here, after
        // both children were found.
        return new MultiviewPinOverlayBinding((LinearLayout) rootView, multiviewPinOverlayMsg, multiviewPinOverlayTitle, (LinearLayout) rootView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
