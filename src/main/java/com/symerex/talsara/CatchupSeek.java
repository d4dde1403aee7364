/*
 * Catchup variant of the seek: it fills the start and end placeholders of a catchup source URL and
 * fetches thumbnail JSON for that window. init either runs the base setup and then loadThumbnails,
 * or, without a context or source id, reports ready at once. loadThumbnails keeps its JsonFetcher
 * in a field so that release can detach the fetcher's callback. release then drops the rx
 * subscription before the base release.
 */
package com.symerex.talsara;

import android.content.Context;

import com.symerex.client.connect.core.CallbackDispatcher;

import kotlin.Pair;

import seekcore.ProgressListener;
import seekcore.SeekSource;

public final class CatchupSeek extends MobiTalsaRa {
   public static final int DEFAULT_OFFSET = 0;
   public JsonFetcher jsonFetcher;
   public rx.Subscription subscription;

   public CatchupSeek(Context appContext, SeekSource source, Pair seekUrls, String urlTemplate, ProgressListener progressListener,
         long startTime, int chunkMillis, MobiTalsaRaProvider.VS_MEDIA_TYPE mediaType, int timeshiftSeconds) {
      super(appContext, source, seekUrls, urlTemplate, progressListener, startTime, chunkMillis, mediaType, timeshiftSeconds);
   }

   @Override
   public final String getSourceType() {
      String url;
      // Placeholders are filled only when the id contains "catchup". For example, startTime 90,500
      // ms and chunkMillis 60,000 give <start_time> 90 and <end_time> 150, both in whole seconds.
      return (url = sourceId).contains("catchup") ? url.replace("<start_time>", Long.toString(startTime / 1000L)).replace("<end_time>", Long.toString(startTime / 1000L + chunkMillis / 1000)) : url;
   }

   @Override
   public final void init() {
      if (appContext != null && sourceId != null && !"".equalsIgnoreCase(sourceId)) {
         super.init();
         this.loadThumbnails();
      } else {
         // Reports ready with position 0 and the last flag set to true, so listeners are not left
         // waiting when no fetch can start.
         this.progressListener.onReady(null, 0, true);
      }

   }

   @Override
   public final synchronized void release() {
      if (this.jsonFetcher != null) {
         // handleResponse checks for a null callback, so a response that arrives after release is
         // dropped.
         this.jsonFetcher.callback = null;
      }

      if (this.subscription != null) {
         this.subscription.unsubscribe();
         this.subscription = null;
      }

      super.release();
   }

   public final void loadThumbnails() {
      SeekSource seekSource;
      JsonFetcher fetcher;
      this.jsonFetcher = fetcher = new JsonFetcher(seekSource = this.source, this, new CallbackDispatcher(this, 15));
      String url = this.getSourceType();
      // The fetch task goes to the shared executor only when a source exists, and it is submitted
      // while holding the source's lock.
      if (seekSource != null) {
         synchronized(seekSource) {
            SeekSource.executor.submit(seekSource.new FetchTask(url, fetcher));
         }
      }

   }
}
