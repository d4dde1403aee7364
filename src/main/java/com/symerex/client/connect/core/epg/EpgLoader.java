package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ott.OttContentUtilsKt;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.liteEpg.LiteProgramResponse;
import com.symerex.client.util.StringUtils;
import app.connect.component.ConnectComponentImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Synchronously fetches raw EPG data from the guide API for a given batch.
 * <p>
 * {@link #fetchPrograms(List, long)} and {@link #fetchLitePrograms(List, long, long)}
 * must be called on a non-UI thread.
 */
public final class EpgLoader {
    public final AtomicInteger pendingCount = new AtomicInteger();
    public final EpgDataSink host;
    public LoadListener listener;
    public long cachedEnd = -1;
    /**
     * The latch starts with a count of zero, so an await on it returns at once until it is
     * replaced.
     */
    public volatile CountDownLatch latch = new CountDownLatch(0);
    public boolean paused = false;
    public long cachedStart = -1;

    public interface LoadListener { }

    public EpgLoader(final EpgDataSink host, final GuideAPI guideApi) {
        this.host = host;
        this.guideApi = guideApi;
    }

    /**
     * Cancels all subsequent downloads that are pending in the {@link #executor} work queue.
     */
    public static void stopDownloads() {
        // Only queued tasks are removed. Downloads already running on the pool's threads carry on
        // to completion.
        final BlockingQueue<Runnable> queue = executor.getQueue();
        if (queue.size() > 0) {
            // The drained tasks are dropped without running. cancelledCount is used only for the
            // log message.
            final int cancelledCount = queue.drainTo(new ArrayList<>());
            EventHub.getInstance().verbose(TAG, "STOP DOWNLOAD BATCHES: All subsequent downloads " +
                            "paused. Total cancelled {}",
                    cancelledCount);
        } else {
            EventHub.getInstance().verbose(TAG, "STOP DOWNLOAD BATCHES: Queue was empty, nothing to stop!");
        }
    }

    public final GuideAPI guideApi;

    /**
     * Synchronously fetches EPG programs for the given channel ids.
     *
     * @param channelIds channel ids to fetch programs for
     * @return program response for the given request
     * @throws SimpleException if data cannot be fetched from the API
     */
    public final ProgramResponse fetchPrograms(final List<String> channelIds, final long region) throws SimpleException, java.io.IOException {
        final ProgramResponse followup = new ProgramResponse();

        String allChannelIds = StringUtils.join(channelIds);
        String mergedLineup = "";
        if (OttContentUtilsKt.isSuperAggregationSupported()) {
            int zero = ClientUtils.ZERO;
            String lineup = (String) ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getRaw("lineup");
            if (lineup != null) {
                mergedLineup = lineup;
            }
        }
        // The local lineup is joined even when the super-aggregation lineup was not set. In that
        // case the join starts from an empty string.
        if (OttContentUtilsKt.isBte1UxMode()) {
            mergedLineup = OttContentUtilsKt.joinWithLocalLineup(mergedLineup);
        }

        ProgramResponse fetched;

        // Each pass asks for the page that starts at the offset followup.programs.size(), so pages
        // append in order. The loop stops once the collected count equals the reported total, or
        // when a page comes back empty. The empty-page check keeps the loop from spinning forever
        // if the server's total never matches.
        do { // Keep requesting pages until the reported total has been fetched
            // The flush timestamp is re-read on every page. A flush recorded partway through is
            // therefore sent with the later pages.
            long lastCacheFlushTime = ((ConnectComponentImpl) AppManager.appDependencies).getUserPreferences().prefs.getLong("epg_cache_flush_timestamp", 0L);
            // A value of 0 means no flush has been recorded, and the overload without the
            // timestamp is used.
            if (lastCacheFlushTime != 0) {
                // An empty lineup is sent as null rather than as an empty string.
                fetched = guideApi.getPrograms("EPG Batch", allChannelIds, mergedLineup.isEmpty() ? null : mergedLineup, followup.programs.size(), region, 7200L, lastCacheFlushTime).execute().body();
            } else {
                fetched = guideApi.getPrograms("EPG Batch", allChannelIds, mergedLineup.isEmpty() ? null : mergedLineup, followup.programs.size(), region, 7200L).execute().body();
            }

            // A null body counts as a server error for the whole call. Pages that were already
            // collected are discarded.
            if (fetched == null) {
                throw new SimpleException(ErrorType.SERVER_ERROR);
            }

            // The total is overwritten by each page, so the last reported value decides when the
            // loop stops.
            followup.programs.addAll(fetched.programs);
            followup.total = fetched.total;
        }
        while (followup.total != followup.programs.size() && fetched.programs.size() > 0); // break out of loop if nothing is returned

        return followup;
    }

    public final LiteProgramResponse fetchLitePrograms(final List<String> channelIds, final long region, final long cacheLength) throws SimpleException, java.io.IOException {
        final LiteProgramResponse followup = new LiteProgramResponse();

        String allChannelIds = StringUtils.join(channelIds);
        String mergedLineup = "";
        if (OttContentUtilsKt.isSuperAggregationSupported()) {
            int zero = ClientUtils.ZERO;
            String lineup = (String) ((ConnectComponentImpl) AppManager.appDependencies).getClientConfig().getRaw("lineup");
            if (lineup != null) {
                mergedLineup = lineup;
            }
        }
        if (OttContentUtilsKt.isBte1UxMode()) {
            mergedLineup = OttContentUtilsKt.joinWithLocalLineup(mergedLineup);
        }


        LiteProgramResponse fetched;

        do { // Keep requesting pages until the reported total has been fetched
            // The rule for ending pages is the same as in fetchPrograms. The cache length is
            // passed through unchanged.
            fetched = guideApi.getLitePrograms("EPG Batch", allChannelIds, mergedLineup.isEmpty() ? null : mergedLineup, followup.programs.size(), region, cacheLength, "epg").execute().body();

            if (fetched == null) {
                throw new SimpleException(ErrorType.SERVER_ERROR);
            }

            followup.programs.addAll(fetched.programs);
            followup.total = fetched.total;
        }
        while (followup.total != followup.programs.size() && fetched.programs.size() > 0); // break out of loop if nothing is returned

        return followup;
    }

    /**
     * Checks if a given {@link EpgBatch} is already cached in {@link EpgBatchManager}.
     *
     * @param batch {@link EpgBatch} to check
     * @return {@code true} if the given batch is already cached {@code false} otherwise
     */
    public final boolean isBatchCached(final EpgBatch batch, final long region) {
        // Stale batches are always reported as not cached.
        if (batch.stale) return false;

        // batches pending for the batch's region; only the first matching region is checked
        boolean isRegionCached = false;
        for (final EpgBatchManager.BatchGroup regionBatches : EpgBatchManager.getInstance().batches) {
            if (!regionBatches.region.equals(batch.region)) {
                continue;
            }
            // pendingBatches is tested with StringUtils.isNotEmpty, so null and empty both skip
            // the scan.
            if (StringUtils.isNotEmpty(regionBatches.pendingBatches)) {
                for (Integer index : regionBatches.pendingBatches) {
                    final EpgBatch regionBatch = regionBatches.regionBatches.get(index);
                    if (batch.equals(regionBatch)) {
                        isRegionCached = true;
                        break;
                    }
                }
            }
            // Only the first RegionBatches entry whose region matches is inspected.
            break;
        }
        // then the batch is cached already
        if (isRegionCached) {
            return true;
        }
        // The region value is compared as a timestamp against the batch window. That window runs
        // from startTime to startTime + endTime, so endTime acts as a duration.
        final boolean isRegionInBatchCached = batch.startTime <= region && region <= batch.startTime
                + batch.endTime;

        if (isRegionInBatchCached) {
            return true;
        } else if (cachedStart > 0) {
            // The cached range is half-open, [cachedStart, cachedEnd). A batch counts as cached if
            // either of its ends falls inside that range.
            final boolean startTimeInBatchCached =
                cachedStart <= batch.startTime && batch.startTime < cachedEnd;

            final long calculatedEndTime = batch.startTime + batch.endTime;

            final boolean endTimeInCachedBatch =
                cachedStart <= calculatedEndTime && calculatedEndTime < cachedEnd;

            if (startTimeInBatchCached || endTimeInCachedBatch) {
                return true;
            }
        }
        return false;
    }

    public static final ThreadPoolExecutor executor;

    static {

        // The pool is fixed at four threads with an unbounded queue, so submissions are never
        // rejected; extra work waits in the queue. The executor is static, so it is shared by
        // every EpgLoader instance.
        executor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new EpgThreadFactory());
    }

    public static final class EpgThreadFactory implements ThreadFactory {
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public EpgThreadFactory() {
            // The thread group comes from the security manager when one is installed, and
            // otherwise from the creating thread.
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "EpgLoader-";
        }

        @Override
        public final Thread newThread(final Runnable runnable) {
            // A stack size of 0 tells the JVM to use its default stack size.
            final Thread t = new Thread(group, runnable,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // Threads are forced to be non-daemon with normal priority, whatever they inherit from
            // the creating thread.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    public static final String TAG =  EpgRepository.class.getSimpleName();
}
