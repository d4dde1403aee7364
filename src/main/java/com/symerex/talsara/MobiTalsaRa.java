package com.symerex.talsara;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import kotlin.Pair;

import com.symerex.client.connect.core.lifecycle.FeatureTask;

import seekcore.ProgressListener;
import seekcore.SeekItem;
import seekcore.SeekSource;
import seekcore.ThumbnailLoader;

/**
 * Visual-seek model of one playing item: its thumbnail items (time in seconds and file name), the
 * times whose images are loaded (sortedIndexes, ascending) and the loaders that fetch them.
 */
public abstract class MobiTalsaRa {
   public static final ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
   public final Context appContext;
   public final SeekSource source;
   public final String sourceId;
   public final String urlTemplate;
   public ProgressListener progressListener;
   public final long startTime;
   public final int chunkMillis;
   public final MobiTalsaRaProvider.VS_MEDIA_TYPE mediaType;
   /** Timeshift window length in seconds. */
   public final int imageHeight;
   public final String mediaClass;
   public final List<SeekItem> items = Collections.synchronizedList(new ArrayList<SeekItem>());
   public final List<Integer> sortedIndexes = new ArrayList<Integer>();
   public final Object pendingIndexes = new Object();
   public final List<Integer> pendingAppends = Collections.synchronizedList(new ArrayList<Integer>());
   public final List<Integer> pendingExtras = Collections.synchronizedList(new ArrayList<Integer>());
   /** Per-frame image urls by file name; the url template is used for files not in it. */
   public final HashMap<String, String> frameUrls = new HashMap<String, String>();
   public final ConcurrentHashMap dataSources = new ConcurrentHashMap();
   public final Semaphore loadSignal = new Semaphore(0);
   public int loadState;
   public boolean waiting;
   public boolean running;
   public int totalSize;
   /** Seconds between two thumbnails. */
   public int itemsPerPage = 6;
   public int loadedCount;
   /** Lookups at or below this index have no image. */
   public int minIndex = -1;
   public ThumbnailLoader nextLoader;
   public ScheduledLoader loader;
   public IndexChangeListener callback;

   public MobiTalsaRa(Context appContext, SeekSource source, Pair seekUrls, String urlTemplate, ProgressListener progressListener,
         long startTime, int chunkMillis, MobiTalsaRaProvider.VS_MEDIA_TYPE mediaType, int timeshiftSeconds) {
      this.appContext = appContext;
      this.source = source;
      this.sourceId = seekUrls != null ? (String) seekUrls.getFirst() : null;
      this.urlTemplate = urlTemplate;
      this.progressListener = progressListener;
      this.startTime = startTime;
      this.chunkMillis = chunkMillis;
      this.mediaType = mediaType;
      this.imageHeight = timeshiftSeconds;
      this.mediaClass = mediaType == null ? "" : mediaType == MobiTalsaRaProvider.VS_MEDIA_TYPE.RECORDING ? "recordings" : mediaType.name().toLowerCase();
   }

   /** The url the index or thumbnails are read from. */
   public abstract String getSourceType();

   public void init() {
      // The HTTP response cache for the index requests is installed off the calling thread.
      rx.Completable.fromAction(new FeatureTask(this, 7)).subscribeOn(rx.schedulers.Schedulers.io()).subscribe();
      this.items.clear();
      synchronized(this.pendingIndexes) {
         this.sortedIndexes.clear();
      }
      this.loadedCount = 0;
      this.running = true;
   }

   public synchronized void release() {
      this.running = false;
      if (this.loader != null && this.loader.timer != null) {
         this.loader.timer.cancel();
      }
      this.loader = null;
      this.nextLoader = null;
      this.callback = null;
      this.progressListener = null;
      this.dataSources.clear();
      this.loadSignal.release();
   }

   /** The seek range: for VOD the time of the last thumbnail, otherwise the duration. */
   public final void updatePageCount() {
      this.totalSize = "vod".equalsIgnoreCase(this.mediaClass) && !this.items.isEmpty() ? this.items.get(this.items.size() - 1).time : this.chunkMillis;
   }

   /** Starts loading the images of all items whose time has passed; VOD items are always available. */
   public final void requestSeekImages(long nowMillis) {
      ArrayList<SeekItem> batch = new ArrayList<SeekItem>();
      boolean vod = "vod".equalsIgnoreCase(this.mediaClass);
      synchronized(this.items) {
         for (SeekItem item : this.items) {
            if (vod || item.time <= nowMillis / 1000L) {
               batch.add(item);
            }
         }
      }
      TimelineLoader pageLoader = new TimelineLoader(this, new PageListCallback(this), this.dataSources);
      this.nextLoader = pageLoader;
      pageLoader.load(batch);
   }

   /** Moves the queued times into sortedIndexes and tells the overlay. */
   public final void notifyPendingIndexChange() {
      synchronized(this.pendingIndexes) {
         List<Integer> pending = new ArrayList<Integer>(this.pendingAppends);
         pending.addAll(this.pendingExtras);
         this.pendingAppends.clear();
         this.pendingExtras.clear();
         for (Integer time : pending) {
            if (!this.sortedIndexes.contains(time)) {
               this.sortedIndexes.add(time);
            }
         }
         Collections.sort(this.sortedIndexes);
      }
      IndexChangeListener listener = this.callback;
      if (listener != null) {
         listener.onIndexChanged();
      }
   }

   /** Index in sortedIndexes of the last loaded time not after the given one, or -1. */
   public final int timeIndexOf(int time) {
      int index = -1;
      for (int i = 0; i < this.sortedIndexes.size() && this.sortedIndexes.get(i) <= time; ++i) {
         index = i;
      }
      return index;
   }

   /** Index of the item with the given time, or -1. */
   public final int frameIndexOf(int time) {
      for (int i = 0; i < this.items.size(); ++i) {
         if (this.items.get(i).time == time) {
            return i;
         }
      }
      return -1;
   }

   public final String imageUrl(SeekItem item) {
      String url = this.frameUrls.get(item.file);
      return url != null && !url.isEmpty() ? url : this.urlTemplate.replace("{FILENAME}", item.file);
   }

   /** Keys of a thumbnail lookup result. */
   public static enum ITEM {
      Time,
      Index,
      Thumbnail;
   }

   public interface IndexChangeListener {
      void onIndexChanged();
   }
}
