/*
 * Binds the fragment_multi_view layout into typed fields so callers can reach four multiview
 * panels and a tutorial overlay without repeated lookups. inflate builds the view tree and hands
 * its root to bind. bind finds each child by ID, wraps every panel in a nested MultiviewBinding
 * and only then calls the private constructor. Every field is final and points at a view that
 * lives in the inflated tree. A missing child stops binding with a NullPointerException that names
 * the resource.
 */
package com.fortcollins.tv.platform.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fortcollins.tv.platform.R;
import ui.binding.MultiviewBinding;

/** View binding for layout fragment_multi_view. */
public final class FragmentMultiViewBinding {
    /**
     * Kept private and exposed through getRoot; it holds the same object passed to bind, typed as
     * ConstraintLayout.
     */
    private final ConstraintLayout rootView;
    /**
     * Each panel field holds a binding for a child view, not the view itself, made by
     * MultiviewBinding.bind on the child found under its own ID.
     */
    public final MultiviewBinding firstMultiView;
    public final MultiviewBinding secondMultiView;
    public final MultiviewBinding thirdMultiView;
    public final MultiviewBinding forthMultiView;
    /**
     * Typed as plain View, so any widget under mv_tutorial_overlay satisfies the lookup; only its
     * presence is checked.
     */
    public final View mvTutorialOverlay;

    private FragmentMultiViewBinding(ConstraintLayout rootView, MultiviewBinding firstMultiView, MultiviewBinding secondMultiView, MultiviewBinding thirdMultiView, MultiviewBinding forthMultiView, View mvTutorialOverlay) {
        this.rootView = rootView;
        this.firstMultiView = firstMultiView;
        this.secondMultiView = secondMultiView;
        this.thirdMultiView = thirdMultiView;
        this.forthMultiView = forthMultiView;
        this.mvTutorialOverlay = mvTutorialOverlay;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FragmentMultiViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false lets the parent supply the root's layout parameters while leaving
        // attachment to the explicit addView, so the root is added at most once and bind always
        // gets the inflated root rather than the parent; when attachToParent is true, parent must
        // be non-null or addView throws.
        View root = inflater.inflate(R.layout.fragment_multi_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMultiViewBinding bind(View rootView) {
        // Lookups run in a fixed order and stop at the first absent ID, so only that one is
        // reported; each panel is bound right after it is found, so anything MultiviewBinding.bind
        // throws propagates before later IDs are checked.
        View firstMultiViewView = rootView.findViewById(R.id.first_multi_view);
        if (firstMultiViewView == null) {
            throw missing(rootView, R.id.first_multi_view);
        }
        MultiviewBinding firstMultiView = MultiviewBinding.bind(firstMultiViewView);
        View secondMultiViewView = rootView.findViewById(R.id.second_multi_view);
        if (secondMultiViewView == null) {
            throw missing(rootView, R.id.second_multi_view);
        }
        MultiviewBinding secondMultiView = MultiviewBinding.bind(secondMultiViewView);
        View thirdMultiViewView = rootView.findViewById(R.id.third_multi_view);
        if (thirdMultiViewView == null) {
            throw missing(rootView, R.id.third_multi_view);
        }
        MultiviewBinding thirdMultiView = MultiviewBinding.bind(thirdMultiViewView);
        View forthMultiViewView = rootView.findViewById(R.id.forth_multi_view);
        if (forthMultiViewView == null) {
            throw missing(rootView, R.id.forth_multi_view);
        }
        MultiviewBinding forthMultiView = MultiviewBinding.bind(forthMultiViewView);
        View mvTutorialOverlay = rootView.findViewById(R.id.mv_tutorial_overlay);
        if (mvTutorialOverlay == null) {
            throw missing(rootView, R.id.mv_tutorial_overlay);
        }
        // The root cast runs only after every lookup succeeded, so a root that is not a
        // ConstraintLayout fails with ClassCastException here even when all children are present.
        return new FragmentMultiViewBinding((ConstraintLayout) rootView, firstMultiView, secondMultiView, thirdMultiView, forthMultiView, mvTutorialOverlay);
    }

    private static NullPointerException missing(View rootView, int id) {
        // getResourceName turns the numeric ID into its package:type/entry name, so a missing
        // forth_multi_view gives a message ending in id/forth_multi_view.
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
