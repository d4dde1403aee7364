/*
 * Picks seek thumbnails from the seek model's item list by range and stride and prefetches each
 * image. Each prefetch's data source goes into dataSources under its url. When the last prefetch
 * of a batch succeeds or fails, onLoaded receives the successful times; each failure also reaches
 * onError.
 */
package seekcore;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.symerex.talsara.MobiTalsaRa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Prefetches seek thumbnails into Fresco's disk cache and reports the times of the loaded ones.
 * The data sources of a running batch are kept in the shared pool, keyed by image url.
 */
public abstract class ThumbnailLoader {
    public final MobiTalsaRa seek;
    public final int kind;
    public final ConcurrentHashMap dataSources;
    public final List<SeekItem> items;
    public final int step;

    public ThumbnailLoader(MobiTalsaRa seek, int kind, ConcurrentHashMap dataSources) {
        this.seek = seek;
        this.kind = kind;
        this.dataSources = dataSources;
        // The seek model's own list, so loadRange locks the same object as other users of
        // seek.items.
        this.items = seek.items;
        this.step = seek.itemsPerPage;
    }

    public final boolean hasItem(int index) {
        return index >= 0 && index < this.items.size();
    }

    /**
     * Loads the not yet loaded items from to to, every step: VOD ranges are timeline seconds,
     * other ranges are item positions.
     */
    public final void loadRange(int from, int to, int step) {
        // Example: VOD items at times 0, 10, 15, 20 with from 10, to 20, step 10 select 10 and 20,
        // as 15 fails the stride test; a zero step makes the modulo throw.
        boolean vod = "vod".equalsIgnoreCase(this.seek.mediaClass);
        ArrayList<SeekItem> batch = new ArrayList<SeekItem>();
        synchronized(this.items) {
            for (int i = 0; i < this.items.size(); ++i) {
                SeekItem item = this.items.get(i);
                int at = vod ? item.time : i;
                if (at >= from && at <= to && (at - from) % step == 0 && !this.seek.sortedIndexes.contains(item.time)) {
                    batch.add(item);
                }
            }
        }
        this.load(batch);
    }

    public final void load(List<SeekItem> batch) {
        // An empty range still ends in an onLoaded call, with an empty list.
        if (batch.isEmpty()) {
            this.onLoaded(new ArrayList<Integer>());
            return;
        }
        // Callbacks run on whichever thread delivers the result, so the list is synchronized and
        // the countdown atomic.
        final List<Integer> loaded = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger remaining = new AtomicInteger(batch.size());
        for (final SeekItem item : batch) {
            String url = this.seek.imageUrl(item);
            DataSource<Void> source = Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
            this.dataSources.put(url, source);
            source.subscribe(new BaseDataSubscriber<Void>() {
                @Override
                protected void onNewResultImpl(DataSource<Void> dataSource) {
                    // Only a finished result counts; intermediate updates leave the counter alone.
                    if (dataSource.isFinished()) {
                        loaded.add(item.time);
                        done();
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Void> dataSource) {
                    Throwable failure = dataSource.getFailureCause();
                    // A failure reports status 0 and still counts down, so the batch completes
                    // with only the successful times.
                    onError(0, failure != null ? failure.getMessage() : null);
                    done();
                }

                private void done() {
                    if (remaining.decrementAndGet() == 0) {
                        // The last item to end passes a copy of the times, in completion order
                        // rather than item order.
                        onLoaded(new ArrayList<Integer>(loaded));
                    }
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    public abstract void onLoaded(List<Integer> times);

    public abstract void onError(int status, String message);
}
