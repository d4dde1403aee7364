/*
 * Keeps one app-wide slot for the most recently shown full-screen dialog and builds the content
 * details overlay that goes into it. showContentInfo inflates and binds the overlay view, attaches
 * a layout listener, then passes the dialog to showDialog. showDialog dismisses whatever the slot
 * held before, stores the new dialog and shows it. The slot is a weak reference, so a dialog that
 * nothing else references can be collected, and every check then treats the slot as showing
 * nothing. reset clears the slot without dismissing the dialog.
 */
package com.symerex.client.connect.mobile.util;

import com.adobe.mobile.Analytics;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.content.ContentInfoBinder;
import app.series.info.ContentInfoHolder;
import app.series.info.LayoutGravityListener;
import app.ui.FullScreenDialog;
import app.parental2.PinChallengeDialog;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import java.lang.ref.WeakReference;

/**
 * Utility component for showing content details in an overlay.
 */

public final class ContentInfoOverlay {

    public static final ContentInfoOverlay INSTANCE = new ContentInfoOverlay();

    /**
     * Weak so the singleton does not keep a dialog, and the Context it was built with, alive; null
     * until the first showDialog and again after reset.
     */
    public WeakReference<Dialog> dialog = null;

    public void dismissDialog() {
        if (dialog != null && dialog.get() != null && dialog.get().isShowing()) {
            dialog.get().dismiss();
        }
    }

    /** Forgets the last shown dialog, so nothing keeps a reference to it once playback stops. */
    public void reset() {
        dialog = null;
    }

    /**
     * True only when the stored dialog still exists, is showing and is a PinChallengeDialog, so a
     * visible content info overlay alone yields false.
     */
    public boolean isOverlayShowing() {
        return dialog != null && dialog.get() != null && dialog.get().isShowing() &&
                dialog.get() instanceof PinChallengeDialog;
    }

    public void showDialog(FullScreenDialog dialog) {
        // Dismissing first means this slot has at most one dialog on screen at a time.
        dismissDialog();
        this.dialog = new WeakReference<>(dialog);
        dialog.show();
    }

    public void showContentInfo(final Context context, final ContentData contentData,
                                View listItem) {
        // Null content shows nothing and leaves any dialog already on screen untouched.
        if (contentData == null) {
            return;
        }

        final FullScreenDialog dialog = new FullScreenDialog(context);

        // Inflate the content info overlay.
        ViewGroup parent = (ViewGroup) listItem;

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false the list item only supplies layout params; the view is attached
        // to the dialog through setContentView instead.
        View view = inflater.inflate(R.layout.content_info_overlay, parent, false);
        ContentInfoHolder holder = new ContentInfoHolder(view);
        dialog.setContentView(view);
        ContentInfoBinder.bindContentInfo(holder, contentData);

        final ContentInfoHolder finalHolder = holder;
        // The listener is registered before the dialog is shown, so it is in place for the first
        // layout pass of the overlay.
        holder.contentInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutGravityListener(finalHolder, context));
        // Show dialog
        showDialog(dialog);
        Analytics.trackState("Info Overlay", null);
    }
}
