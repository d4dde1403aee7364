/*
 * Thumbnail loader in mode 1 that feeds its results into the seek held by its ListLoaderCallback.
 * Loaded indexes are queued as pending appends, observers are notified, data sources are cleared,
 * and a permit is released on the seek's loadSignal to wake a waiting load step. Errors go to the
 * seek's progress listener. With no listener, both kinds of event are ignored.
 */
package com.symerex.talsara;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import seekcore.ThumbnailLoader;

public final class ListLoader extends ThumbnailLoader {
   public ListLoaderListener listener;

   public ListLoader(MobiTalsaRa seek, ListLoaderCallback listener, ConcurrentHashMap pantSynPool) {
      super(seek, 1, pantSynPool);
      this.listener = listener;
   }

   @Override
   public final void onLoaded(List<Integer> indexes) {
      ListLoaderListener listener = this.listener;
      if (listener != null) {
         MobiTalsaRa seek = ((ListLoaderCallback) listener).seek;
         // The indexes are queued before the notify so observers see them. The signal is released
         // last, so the woken loader starts only after the state is updated.
         seek.pendingAppends.addAll(indexes);
         seek.notifyPendingIndexChange();
         seek.dataSources.clear();
         seek.loadSignal.release();
      }

   }

   @Override
   public final void onError(int status, String message) {
      ListLoaderListener listener = this.listener;
      if (listener != null) {
         ((ListLoaderCallback) listener).seek.progressListener.onError(message);
      }

   }

   /**
    * Marker only. Both callbacks cast the listener to ListLoaderCallback, so any other
    * implementation fails with a ClassCastException.
    */
   public interface ListLoaderListener {
   }
}
