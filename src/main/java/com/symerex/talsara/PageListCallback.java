/*
 * PageCallback that merges the indexes from a TimelineLoader into the seek's sorted index list and
 * reports cumulative progress. It then clears nextLoader and the seek's data sources, so the next
 * page can be requested. Errors are forwarded to the progress listener when one is set.
 */
package com.symerex.talsara;

import java.util.Collections;
import java.util.List;

import seekcore.ProgressListener;

public final class PageListCallback implements TimelineLoader.PageCallback {
   public final MobiTalsaRa seek;

   public PageListCallback(MobiTalsaRa seek) {
      this.seek = seek;
   }

   @Override
   public final void onPagesLoaded(List<Integer> indexes) {
      if (!indexes.isEmpty()) {
         // sortedIndexes is changed while holding the pendingIndexes lock, so other code touching
         // it must hold the same lock.
         synchronized(this.seek.pendingIndexes) {
            this.seek.sortedIndexes.addAll(indexes);
            Collections.sort(this.seek.sortedIndexes);
         }
      }

      MobiTalsaRa current = this.seek;
      int count = indexes.size();
      ProgressListener listener;
      if ((listener = current.progressListener) != null) {
         // The count grows only while a listener is set. For example, 20 already loaded plus 10
         // new out of 120 items reports 0.25. Because the division is in double, zero items gives
         // Infinity or NaN rather than an exception.
         current.loadedCount += count;
         listener.onProgress((float) (current.loadedCount * 1.0 / current.items.size()));
      }

      current.nextLoader = null;
      current.dataSources.clear();
   }

   @Override
   public final void onLoadError(String message) {
      ProgressListener listener;
      if ((listener = this.seek.progressListener) != null) {
         listener.onError(message);
      }

   }
}
