/*
 * Thumbnail loader in mode 1 that passes loaded indexes and error messages to its PageCallback,
 * such as PageListCallback. The error status code is dropped. With no callback set, both kinds of
 * event are ignored.
 */
package com.symerex.talsara;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import seekcore.ThumbnailLoader;

public final class TimelineLoader extends ThumbnailLoader {
   public PageCallback listener;

   public TimelineLoader(MobiTalsaRa seek, PageCallback pageCallback, ConcurrentHashMap pantSynPool) {
      super(seek, 1, pantSynPool);
      this.listener = pageCallback;
   }

   @Override
   public final void onLoaded(List<Integer> indexes) {
      PageCallback listener = this.listener;
      if (listener != null) {
         listener.onPagesLoaded(indexes);
      }

   }

   @Override
   public final void onError(int status, String message) {
      PageCallback listener = this.listener;
      if (listener != null) {
         listener.onLoadError(message);
      }

   }

   /**
    * onPagesLoaded can receive an empty list. PageListCallback then skips the merge but still
    * clears the seek's loader state.
    */
   public interface PageCallback {
      void onLoadError(String message);

      void onPagesLoaded(List<Integer> indexes);
   }
}
