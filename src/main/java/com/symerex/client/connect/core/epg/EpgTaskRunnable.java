/*
 * Runnable that does one of two jobs, picked by kind. Kind 0 scrolls the content view so the row
 * holding a given inline view comes into view, by posting a ScrollToOffsetRunnable with the row's
 * bottom offset. Any other kind merges newly loaded data into the view model. It computes
 * per-channel diffs against the cached programs, trims programs that ended before the loader
 * start, and passes the diffs to the fragment through the holder's listener.
 */
package com.symerex.client.connect.core.epg;

import app.callback.GuideRowView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class EpgTaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public EpgTaskRunnable(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                EpgContentView contentView = (EpgContentView) owner;
                GuideRowView inlineRow = (GuideRowView) argument;
                int i = EpgContentView.DEFAULT_POSITION;
                EpgRowAdapter.RowViewHolder epgRowViewHolder = (EpgRowAdapter.RowViewHolder) contentView.findContainingViewHolder(inlineRow.getView());
                if (epgRowViewHolder != null) {
                    // Positive when the row's bottom lies below the view's visible height.
                    // Example: a row ending at 1100 in a 1000-pixel view gives 100.
                    int bottom = epgRowViewHolder.itemView.getBottom() - contentView.getHeight();
                    contentView.post(new ScrollToOffsetRunnable(contentView, bottom));
                }
                return;
            default:
                EpgViewModel.ListenerHolder holder = (EpgViewModel.ListenerHolder) owner;
                List data = (List) argument;
                EpgViewModel epgViewModel = holder.owner;
                LinkedList<ChannelInfo> linkedList = epgViewModel.cachedPrograms;
                // Until the view model has a cache, nothing is diffed and the listener is not
                // called.
                if (linkedList != null) {
                    // Diffs are computed before the trim below, so they reflect the cache as it
                    // was.
                    HashMap diffs = EpgUtils.computeDiffsByChannel(linkedList, data);
                    Iterator<ChannelInfo> it = epgViewModel.cachedPrograms.iterator();
                    while (it.hasNext()) {
                        // Drop programs that already ended before the loader's cutoff
                        Iterator<ProgramEntry> it2 = it.next().programs.iterator();
                        // Only a leading run is removed: the loop stops at the first program
                        // ending after the cutoff and keeps it, relying on time order.
                        while (it2.hasNext() && it2.next().program.endTime <= epgViewModel.loaderConfig.startTime) {
                            it2.remove();
                        }
                    }
                    EpgViewModel.ViewModelListener us = holder.listener;
                    if (us != null) {
                        // The listener's owner, reached through ActionDispatcher, is the fragment
                        // that applies the changes.
                        EpgFragment.applyProgramRangeChanges((EpgFragment) ((ActionDispatcher) us).owner, diffs);
                    }
                }
        }
    }
}
