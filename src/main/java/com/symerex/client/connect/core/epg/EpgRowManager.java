/*
 * Manages the guide's rows and supplies each row's horizontal RowLayoutManager, which steers D-pad
 * focus across program cells. Focus search stores the direction in the outer manager's
 * lastDirection. onRequestChildFocus later reads it to post a FocusScrollRunnable, so the two
 * calls depend on that shared field. Up and down moves between rows, and left and right moves at a
 * row's edges, are resolved against the content view's row adapter, focus time anchor and inline
 * container. onLayoutCompleted applies a deferred scroll to the window's focus time when
 * scrollPending is set.
 */
package com.symerex.client.connect.core.epg;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.GuideRowView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.TimeUtils;

public final class EpgRowManager extends EpgRowAdapter {
    /**
     * Last focus direction seen by any row's layout manager; all rows of this manager share it,
     * and it is read when a child focus request posts its scroll.
     */
    public int lastDirection;
    public final EpgContentView contentView;

    public EpgRowManager(EpgContentView contentView) {
        super(contentView.epgWindow, contentView);
        this.contentView = contentView;
    }

    /**
     * Horizontal, non-reversed layout for one row's programs. anchorView is the row's item view in
     * the outer content view, and rowView is the program list being laid out.
     */
    public final class RowLayoutManager extends LinearLayoutManager {
        /**
         * When set, the next completed layout scrolls the row to the focus time and focuses its
         * current program; the flag is cleared once that runs.
         */
        public boolean scrollPending;
        public final View anchorView;
        public final RowRecyclerView rowView;

        public RowLayoutManager(RecyclerView recyclerView, View view, RowRecyclerView rowRecyclerView) {
            super(recyclerView.getContext(), 0, false);
            this.anchorView = view;
            this.rowView = rowRecyclerView;
        }

        public EpgRowManager getOwner() {
            return EpgRowManager.this;
        }

        // Directions are View.FOCUS_LEFT (17), View.FOCUS_RIGHT (66) and View.FOCUS_DOWN (130)
        @Override
        public final View onInterceptFocusSearch(View focusedView, int direction) {
            // Returns the view that should take focus, or null to let default search proceed.
            // Returning the currently focused cell keeps focus where it is.
            EpgRowManager epgRowManager = EpgRowManager.this;
            epgRowManager.lastDirection = direction;
            EpgContentView epgContentView = epgRowManager.contentView;
            View anchor = anchorView;
            // The row's position in the outer list locates its holder, whose program list is
            // searched for the cell containing the focused view.
            int rowPosition = epgContentView.getChildAdapterPosition(anchor);
            EpgRowAdapter.RowViewHolder genericViewHolder = (EpgRowAdapter.RowViewHolder) epgContentView.findViewHolderForAdapterPosition(rowPosition);
            View view = null;
            RecyclerView.ViewHolder programHolder;
            if (genericViewHolder != null) {
                programHolder = (ProgramListAdapter.ProgramViewHolder) genericViewHolder.programRow.findContainingViewHolder(focusedView);
            } else {
                programHolder = null;
            }
            // Only moves from a program cell of this row are handled; otherwise null is returned.
            if (programHolder != null) {
                long uptimeMillis = TimeUtils.uptimeMillis();
                long elapsed = uptimeMillis - epgContentView.lastUpdate;
                // Presses within 100 ms of the previous one count as repeats; lastUpdate lives on
                // the content view, so the timing spans all rows.
                boolean isRepeatedPress = elapsed < 100L;
                epgContentView.lastUpdate = uptimeMillis;
                if (direction != 17 && direction != 66) {
                    GuideRowView guideRowView = genericViewHolder.inlineContainer;
                    // Down with the inline container visible goes to that container; every other
                    // vertical move jumps to a neighbor row. Any direction other than left, right
                    // and down is handled as up.
                    if (direction != 130 || !guideRowView.isVisible()) {
                        int target;
                        if (direction == 130) {
                            // Example: down from row 4 targets row 5; up from row 0 targets row 0,
                            // so no scroll is made.
                            target = Math.min(epgContentView.rowAdapter.getItemCount(), rowPosition + 1);
                        } else {
                            target = Math.max(0, rowPosition - 1);
                        }
                        if (rowPosition != target) {
                            epgContentView.scrollByDirection(epgContentView.getChildLayoutPosition(anchor), direction);
                        }
                        EpgRowAdapter.RowViewHolder genericViewHolder2 = (EpgRowAdapter.RowViewHolder) epgContentView.findViewHolderForAdapterPosition(target);
                        if (genericViewHolder2 != null) {
                            RowRecyclerView rowRecyclerView = genericViewHolder2.programRow;
                            if (rowRecyclerView.getChildCount() > 0) {
                                for (int i = 0; i < rowRecyclerView.getChildCount(); i++) {
                                    ProgramListAdapter.ProgramViewHolder programViewHolder = (ProgramListAdapter.ProgramViewHolder) rowRecyclerView.findContainingViewHolder(rowRecyclerView.getChildAt(i));
                                    // The target is the later of the focus anchor and now.
                                    // Example: an anchor of 10:00 when it is 10:20 picks the cell
                                    // airing at 10:20 in the target row.
                                    long anchorTime = epgContentView.focusTimeAnchor;
                                    long focusTime = Math.max(anchorTime, TimeUtils.nowSeconds());
                                    if (programViewHolder != null) {
                                        LiteProgramData liteProgramData = programViewHolder.item.program;
                                        if (liteProgramData.startTime <= focusTime && focusTime < liteProgramData.endTime) {
                                            return programViewHolder.itemView;
                                        }
                                    }
                                }
                                // If no visible cell in the target row covers that time, null
                                // leaves the choice to default search.
                                return view;
                            }
                        }
                        return view;
                    }
                    // When the container cannot take focus, control falls through and focus stays
                    // on the current cell.
                    if (guideRowView.canFocus()) {
                        return guideRowView.getView();
                    }
                } else {
                    int index = programHolder.getBindingAdapterPosition();
                    // Left from the first cell leaves the program grid. A quick repeat press does
                    // nothing beyond keeping focus in place.
                    if (direction == 17 && index == 0) {
                        if (!isRepeatedPress) {
                            // In favorites mode, focus moves to the row's channel info. Otherwise
                            // the fragment callback is told which channel was focused.
                            if (ClientUtils.isFavoritesModeSupported()) {
                                genericViewHolder.channelInfo.requestFocus();
                            } else {
                                EpgFragment epgFragment = (EpgFragment) epgContentView.presenter;
                                EpgChannel epgChannel = genericViewHolder.channel;
                                // On devices other than Fire TV, the focus overlay is dismissed
                                // and the fragment view and its descendants are hidden from
                                // accessibility.
                                if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                                    epgFragment.dismissFocusOverlay();
                                    View fragmentView = epgFragment.getView();
                                    if (fragmentView != null) {
                                        fragmentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                                    }
                                }
                                EpgFragment.EpgCallback callback = epgFragment.callback;
                                if (callback != null) {
                                    callback.onEntryFocused(epgChannel);
                                }
                            }
                            // The inline presenter is dismissed in both branches of a non-repeated
                            // left press.
                            epgContentView.inlinePresenter.dismiss(false);
                        }
                    } else if (direction != 66 || index != genericViewHolder.programRow.getAdapter().getItemCount() - 1) {
                        return view;
                    }
                }
                view = programHolder.itemView;
            }
            return view;
        }

        @Override
        public final void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            // Running the scroll after layout means the row's children exist when it focuses the
            // current program; clearing the flag first makes it run once.
            if (this.scrollPending) {
                this.scrollPending = false;
                EpgRowManager epgRowManager = EpgRowManager.this;
                long focusTime = epgRowManager.contentView.epgWindow.focusTime;
                RowRecyclerView rowRecyclerView = this.rowView;
                rowRecyclerView.scrollToTime(focusTime);
                epgRowManager.contentView.focusCurrentProgramInRow(rowRecyclerView);
                rowRecyclerView.setProgramsHighlighted(false);
            }
        }

        @Override
        public final boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View view, View view2) {
            // Skipped during smooth scrolling, during layout, or without a focused view. Otherwise
            // the scroll is posted to the handler with the direction from the last focus search.
            // Returning true in every case tells RecyclerView the request is handled, so its
            // default scroll to the child does not run.
            if (!isSmoothScrolling() && !parent.isComputingLayout() && view2 != null) {
                ProgramListAdapter.ProgramViewHolder programViewHolder = (ProgramListAdapter.ProgramViewHolder) parent.getChildViewHolder(view);
                EpgRowManager epgRowManager = EpgRowManager.this;
                int direction = epgRowManager.lastDirection;
                epgRowManager.handler.post(new FocusScrollRunnable(this, programViewHolder, direction));
            }
            return true;
        }
    }
}
