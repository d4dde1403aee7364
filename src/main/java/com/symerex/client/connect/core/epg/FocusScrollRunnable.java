/*
 * Runs after a program cell gains focus, posted by the row layout manager with the last focus
 * direction. For left and right moves, it shifts the guide's time window so the focused program
 * fits with a 15-minute margin where possible. It then clears highlighting in visible rows if
 * adjustTitleOnIdle is set. If there is no callback, or the callback reports focus active, it
 * records the focused channel and program, informs the inline presenter, and for horizontal moves
 * updates the anchor used by vertical navigation.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;

public final class FocusScrollRunnable implements Runnable {
    public final EpgRowManager.RowLayoutManager layoutManager;
    public final ProgramListAdapter.ProgramViewHolder holder;
    /**
     * Holds the focus direction recorded by the layout manager's last focus search.
     */
    public final int position;

    public FocusScrollRunnable(EpgRowManager.RowLayoutManager rowLayoutManager, ProgramListAdapter.ProgramViewHolder programViewHolder, int i) {
        this.layoutManager = rowLayoutManager;
        this.holder = programViewHolder;
        this.position = i;
    }

    @Override
    public final void run() {
        EpgRowManager.RowLayoutManager rowLayoutManager = this.layoutManager;
        ProgramListAdapter.ProgramViewHolder programViewHolder = this.holder;
        ProgramEntry programEntry = programViewHolder.item;
        int direction = this.position;
        EpgRowManager epgRowManager = rowLayoutManager.getOwner();
        // 17 and 66 are View.FOCUS_LEFT and View.FOCUS_RIGHT; 900 s is a 15 minute edge padding
        if (direction == 17 || direction == 66) {
            EpgContentView epgContentView = epgRowManager.contentView;
            EpgGridConfig epgGridConfig = epgContentView.epgWindow;
            long windowStart = epgGridConfig.focusTime;
            // The window runs from focusTime to focusTime plus slotSize, in the same units as
            // program start and end times.
            long windowEnd = epgGridConfig.slotSize + windowStart;
            LiteProgramData program = programEntry.program;
            long endTime = program.endTime;
            long edgePadding = 900L;
            // No shift happens when the program plus its 15-minute margins already fits inside the
            // window.
            if (endTime + 900L > windowEnd || program.startTime - 900L < windowStart) {
                long duration = programEntry.getDuration();
                long windowLength = windowEnd - windowStart;
                LiteProgramData current = programEntry.program;
                // A program longer than the window that starts after the window start is centered.
                // Example: window 10:00–12:00 and program 11:00–14:00 give 12:30 minus 11:00, a
                // 90-minute shift.
                if (duration > windowLength && windowStart < current.startTime) {
                    long halfDuration = programEntry.getDuration() / 2L;
                    ((EpgFragment) epgContentView.presenter).shiftTimeBy(current.startTime + halfDuration - (windowEnd + windowStart) / 2L);
                } else {
                    long programEnd = current.endTime;
                    // A program ending in the window's last 15 minutes moves the window so the
                    // margin follows its end. Example: a window ending 12:00 and a program ending
                    // 11:50 give a 5-minute shift. With edge padding on, a program starting in the
                    // first 15 minutes moves the window back to 15 minutes before its start.
                    if (programEnd <= windowEnd && programEnd + 900L >= windowEnd) {
                        ((EpgFragment) epgContentView.presenter).shiftTimeBy(programEnd + 900L - windowEnd);
                    } else if (AppManager.mainController.getEpgSettings().isEdgePaddingEnabled()
                            && current.startTime >= windowStart && current.startTime - 900L <= windowStart) {
                        ((EpgFragment) epgContentView.presenter).shiftTimeBy(current.startTime - 900L - windowStart);
                    } else {
                        // A program covering the whole window causes no shift. One running past
                        // the end is made to end 15 minutes before the window end if it fits with
                        // that margin, or else starts at the window start. One starting before the
                        // window puts the window start 15 minutes before it with padding on, or
                        // exactly at it with padding off.
                        long programStart = current.startTime;
                        boolean startsBefore = programStart < windowStart;
                        boolean endsAfter = current.endTime > windowEnd;
                        if (!startsBefore || !endsAfter) {
                            if (endsAfter) {
                                if (programEntry.getDuration() + 900L <= windowLength) {
                                    ((EpgFragment) epgContentView.presenter).shiftTimeBy(current.endTime + 900L - windowEnd);
                                } else {
                                    ((EpgFragment) epgContentView.presenter).shiftTimeBy(current.startTime - windowStart);
                                }
                            } else if (startsBefore) {
                                ((EpgFragment) epgContentView.presenter).shiftTimeBy(programStart - windowStart
                                        - (!AppManager.mainController.getEpgSettings().isEdgePaddingEnabled() ? 0L : edgePadding));
                            }
                        }
                    }
                }
            }
            // After a horizontal move, highlighting is cleared in every visible row.
            if (epgContentView.epgWindow.adjustTitleOnIdle) {
                for (int i = 0; i < epgContentView.getChildCount(); i++) {
                    EpgRowAdapter.RowViewHolder epgRowViewHolder = (EpgRowAdapter.RowViewHolder) epgContentView.getChildViewHolder(epgContentView.getChildAt(i));
                    if (epgRowViewHolder != null) {
                        epgRowViewHolder.programRow.setProgramsHighlighted(false);
                    }
                }
            }
        }
        EpgContentView epgContentView2 = epgRowManager.contentView;
        EpgFragment.EpgCallback epgCallback = ((EpgFragment) epgContentView2.presenter).callback;
        if ((epgCallback != null && !epgCallback.isFocusActive()) ? false : true) {
            // The row is found from the layout manager's anchor view; if it is no longer in the
            // list, nothing is recorded.
            EpgRowAdapter.RowViewHolder epgRowViewHolder2 = (EpgRowAdapter.RowViewHolder) epgContentView2.findContainingViewHolder(rowLayoutManager.anchorView);
            if (epgRowViewHolder2 != null) {
                epgContentView2.focusedChannelId = epgRowViewHolder2.channel.channelId;
                epgContentView2.setFocusedProgram(programEntry, epgContentView2.focusedChannelId);
                epgContentView2.inlinePresenter.onProgramSelected(programViewHolder.itemView, programEntry, epgContentView2.renderTracer, epgContentView2.focusedChannelId);
                if (direction == 17 || direction == 66) {
                    LiteProgramData focusedProgram = programEntry.program;
                    long programStart = focusedProgram.startTime;
                    // Anchoring at the program start makes a later up or down move pick the
                    // program airing at that time in the neighbor row.
                    epgContentView2.focusTimeAnchor = programStart;
                    EpgGridConfig epgWindow = epgContentView2.epgWindow;
                    long focusTime = epgWindow.focusTime;
                    long windowEnd = epgWindow.slotSize + focusTime;
                    // For a program begun before the window, the anchor is the midpoint of its
                    // visible part. Example: window 10:00–12:00 and program 9:00–10:40 give (10:40
                    // + 10:00) / 2 = 10:20.
                    if (programStart < focusTime) {
                        epgContentView2.focusTimeAnchor = (Math.min(windowEnd, focusedProgram.endTime) + focusTime) / 2L;
                    }
                }
            }
        }
    }
}
