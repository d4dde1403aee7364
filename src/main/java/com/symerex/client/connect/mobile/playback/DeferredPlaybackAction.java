/*
 * Runnable that later applies a stored visibility flag to one of two targets chosen by the action
 * code. Code 0 treats the target as a MobilePlaybackControlsView and sets its play/pause button.
 * Any other code treats the target as a VerticalGridFragment and dims or restores the row at
 * position 1.
 */
package com.symerex.client.connect.mobile.playback;

import android.os.Build;
import android.view.View;

import androidx.leanback.widget.RowPresenter;
import app.tvdetails.VerticalGridFragment;

public final class DeferredPlaybackAction implements Runnable {

    public final int action;
    public final Object target;
    public final boolean visible;

    public DeferredPlaybackAction(int action, Object target, boolean visible) {
        this.action = action;
        this.target = target;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                // A target whose type does not match the action code throws ClassCastException
                // when the runnable runs.
                MobilePlaybackControlsView view = (MobilePlaybackControlsView) target;
                view.setPlayPauseBtn(visible);
                break;
            default:
                VerticalGridFragment fragment = (VerticalGridFragment) target;
                RowPresenter.ViewHolder vh = fragment.getRowViewHolder(1);
                if (vh != null && vh.getHeaderViewHolder() != null) {
                    // A visible row is drawn fully opaque and a hidden one at half alpha. The row
                    // changes only if it has a view holder with a header holder and a view.
                    float alpha = visible ? 1.0f : 0.5f;
                    View rowView = vh.view;
                    if (rowView != null) {
                        // Older platforms apply the alpha through a temporary hardware layer
                        if (Build.VERSION.SDK_INT < 23) {
                            rowView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            rowView.setAlpha(alpha);
                            rowView.setLayerType(View.LAYER_TYPE_NONE, null);
                        } else {
                            rowView.setAlpha(alpha);
                        }
                    }
                }
                break;
        }
    }
}
