/*
 * Thumbnail loader in mode 0 that holds the timer interval, 500 ms for vod and 250 ms otherwise.
 * Its static helpers work out skip targets five steps ahead of or behind an index. onLoaded adds
 * new indexes to the seek's pendingExtras and, for non-vod media, notifies through the SeekBubble
 * set as the seek's callback. Errors are ignored.
 */
package com.symerex.talsara;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import misc.Dispatcher;

import app.dispatch.ActionDispatcher;
import seekcore.SeekItem;
import seekcore.SeekOverlay;
import seekcore.ThumbnailLoader;
import timing.SeekTimerCallback;

public final class ScheduledLoader extends ThumbnailLoader {
   public static final Object LOCK = new Object();
   public final int startTime;
   public int intervalMs;
   public Timer timer;
   public TimerLoaderListener listener;

   public ScheduledLoader(MobiTalsaRa seek, SeekTimerCallback l, ConcurrentHashMap pantSynPool) {
      super(seek, 0, pantSynPool);
      this.listener = l;
      // Snapshot of seek.totalSize taken at construction. For vod, TimelineSeek sets this to the
      // duration in seconds, and nextIndex returns it past the end.
      this.startTime = seek.totalSize;
      if (seek.mediaClass.equalsIgnoreCase("vod")) {
         this.intervalMs = 500;
      } else {
         this.intervalMs = 250;
      }

   }

   // Index five steps ahead of the given one, clamped to what is available
   public static int nextIndex(ScheduledLoader loader, int index) {
      int ahead = index + 5;
      MobiTalsaRa seek = loader.seek;
      int result;
      if (seek != null && seek.mediaClass.equalsIgnoreCase("vod")) {
         // For vod, the result is read from sortedIndexes. With 20 entries, index 16 gives ahead
         // 21, which is at least 20, so startTime is returned. Index 3 returns
         // sortedIndexes.get(8).
         if (ahead >= seek.sortedIndexes.size()) {
            result = loader.startTime;
         } else {
            result = (Integer) seek.sortedIndexes.get(ahead);
         }
      } else {
         List<SeekItem> items = loader.items;
         if (seek != null && seek.mediaClass.equalsIgnoreCase("live")) {
            if (loader.hasItem(0)) {
               int firstTime = items.get(0).time;
               // For live, the given index is ignored. A cutoff of 10,000,000 ms is 10,000 s; with
               // a first item time of 9,400 and a step of 6, the result is 100. Only the upper
               // bound is clamped, to size - 1.
               result = (Long.valueOf(Dispatcher.getCutoffMillis() / 1000L).intValue() - firstTime) / loader.step;
               if (result >= items.size()) {
                  result = items.size() - 1;
               }
            } else {
               result = 0;
            }
         } else {
            // Other media classes clamp to the last item. An empty list gives -1.
            result = Math.min(ahead, items.size() - 1);
         }
      }
      return result;
   }

   // Index five steps behind the given one, not below zero
   public static int previousIndex(ScheduledLoader loader, int index) {
      int behind = index - 5;
      if (behind < 0) {
         behind = 0;
      }
      MobiTalsaRa seek = loader.seek;
      // Unlike nextIndex, this needs a non-null seek. For vod, sortedIndexes must hold more than
      // behind entries, or get throws.
      return seek.mediaClass.equalsIgnoreCase("vod") ? ((Integer) seek.sortedIndexes.get(behind)).intValue() : behind;
   }

   @Override
   public final void onLoaded(List<Integer> indexes) {
      MobiTalsaRa seek = (MobiTalsaRa) ((SeekTimerCallback) this.listener).target;
      // Nothing happens when every index is already known. Otherwise the whole list, known indexes
      // included, is added to pendingExtras.
      if (!seek.sortedIndexes.containsAll(indexes)) {
         seek.pendingExtras.addAll(indexes);
         MobiTalsaRa.IndexChangeListener callback = seek.callback;
         if (callback != null) {
            // The seek's callback is the ActionDispatcher that SeekBubble installs when it shows
            // images. Its owner is cast back to that bubble.
            SeekOverlay overlay = (SeekBubble) ((ActionDispatcher) callback).owner;
            int initialIndex = SeekBubble.INITIAL_INDEX;
            MobiTalsaRa overlaySeek = overlay.seek;
            if (!overlaySeek.mediaClass.equalsIgnoreCase("vod")) {
               overlaySeek.notifyPendingIndexChange();
            }
         }
      }

   }

   @Override
   public final void onError(int status, String message) {
   }

   public interface TimerLoaderListener {
   }
}
