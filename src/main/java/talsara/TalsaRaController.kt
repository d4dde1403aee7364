/*
 * Drives a seek-preview bubble for one media session token. registerListener adds a shared
 * ProgressListener to the provider's per-token set and replays an already loaded seek state to it,
 * and attachView gets the SeekBubble from the host through TalsaRaCallback. Each updatePreview
 * call snaps the seek position, places the bubble over the seek bar thumb, resolves a preview
 * image URL from the seek collection and schedules loading around that position. release drops the
 * view and unregisters the listener. While talsaRaView is null, updatePreview does nothing, and
 * onProgress and the 404 case of onReady post work to the handler.
 */
package talsara

import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.events2.EventRunnable
import com.symerex.client.rest.data.NetworkResponse
import seekcore.ProgressListener
import app.seek.TimeLabelUpdater
import app.session.ActionDispatcher
import app.tasks.CcListUpdater
import app.tasks.IndexedRunnable
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.util.StringUtils
import com.symerex.talsara.MainThreadTimerTask
import com.symerex.talsara.MobiTalsaRaProvider
import com.symerex.talsara.ScheduledLoader
import com.symerex.talsara.SeekBubble
import timing.SeekTimerCallback
import rx.Completable
import rx.schedulers.Schedulers
import java.util.HashSet
import java.util.Timer
import java.net.HttpURLConnection

class TalsaRaController(
    private val provider: MobiTalsaRaProvider,
    private val handler: Handler,
    private val callback: TalsaRaCallback
) {
    var talsaRaView: SeekBubble? = null

    /**
     * This one listener serves every token registration; its token is set by registerListener and
     * later read by attachView and release.
     */
    private val listener = object : ProgressListener {
        var token: MediaSessionCompat.Token? = null

        override fun onReady(e: NetworkResponse?, status: Int, newInstance: Boolean) {
            EventHub.instance.debug("a", "TalsaRaListener: onInitialized {}", status)
            if (newInstance) {
                // For a new instance, work is posted only for a 404 response while no view is
                // attached; other responses are just logged. When newInstance is false, a runnable
                // is always posted.
                if (e != null && e.statusCode == HttpURLConnection.HTTP_NOT_FOUND && talsaRaView == null) {
                    EventHub.instance.debug("a", "TalsaRaListener: Response {}, {}", e.statusCode, e.data)
                    handler.post(IndexedRunnable(7, this@TalsaRaController, this))
                }
            } else {
                handler.post(EventRunnable(6, this@TalsaRaController, this))
            }
        }

        override fun onComplete() {
            EventHub.instance.debug("a", "TalsaRaListener: onImagesDownloaded")
        }

        override fun onProgress(percent: Float) {
            EventHub.instance.debug("a", "TalsaRaListener: onPassDownloaded {}", percent)
            // Work is posted only while no view is attached; once attachView has succeeded,
            // progress is just logged.
            if (talsaRaView == null) {
                handler.post(CcListUpdater(11, this@TalsaRaController, this))
            }
        }

        override fun onError(msg: String) {
            EventHub.instance.debug("a", "TalsaRaListener: onError, {}", msg)
        }
    }

    /** Attaches the view the host supplies for the listener's token, if none is attached yet. */
    fun attachView(displayImage: Boolean) {
        if (talsaRaView == null) {
            // listener.token is still null if registerListener has not succeeded, and the host
            // then receives null.
            talsaRaView = callback.obtainView(listener.token, displayImage)
        }
    }

    interface TalsaRaCallback {
        fun obtainView(
            token: MediaSessionCompat.Token?,
            displayImage: Boolean
        ): SeekBubble?
    }

    fun registerListener(token: MediaSessionCompat.Token) {
        val seekProvider = MobiTalsaRaProvider.instance
        // Availability is checked on the shared MobiTalsaRaProvider.instance, while the listener
        // is registered in the provider passed to the constructor.
        if (seekProvider != null && seekProvider.seeks[token] != null) {
            listener.token = token
            val listenersByToken = provider.listenersByToken
            // Listeners are grouped per token in a set that is created on first registration, so
            // registering the same listener twice keeps one entry.
            val listeners = listenersByToken[token] as HashSet<ProgressListener>?
            if (listeners == null) {
                val newListeners = HashSet<ProgressListener>()
                newListeners.add(listener)
                listenersByToken[token] = newListeners
            } else {
                listeners.add(listener)
            }
            val modelLoaders = provider.seekStates
            if (modelLoaders != null && modelLoaders[token] != null) {
                val modelLoader = modelLoaders[token]
                // Notify the listener about the already loaded model on a background thread
                rx.Completable.fromAction(ActionDispatcher(3, modelLoader, listener)).subscribeOn(Schedulers.newThread()).subscribe()
            }
        } else {
            EventHub.instance.debug("a", "No Visual seek model available")
        }
    }

    /**
     * Positions the preview container and shows or loads the preview image for the given seek position.
     *
     * @param timeToGenerate seek position in milliseconds
     */
    fun updatePreview(timeToGenerate: Int) {
        val seekBubble = talsaRaView
        if (seekBubble != null) {
            // Integer division truncates, so 65_400 ms gives 65 seconds. With showImage set and a
            // seekWidth of 10, bubbleWidth becomes 60, and seekWidth must be non-zero there.
            // Without an image, bubbleWidth is the unsnapped 65.
            val seconds = timeToGenerate / 1000
            // Snap to the start of the preview interval
            seekBubble.bubbleWidth = if (seekBubble.showImage) {
                val interval = seekBubble.seekWidth
                seconds / interval * interval
            } else {
                seconds
            }
            val seekBar = seekBubble.seekBar
            if (seekBubble.cellRoot != null) {
                if (seekBubble.layoutParams == null) {
                    seekBubble.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                // Set Image/Text container width after the first frame laid out
                if (seekBubble.position == 0) {
                    // The container width is cached once it is non-zero; before the first layout
                    // the width is 0, so the next call tries again.
                    seekBubble.position = seekBubble.cellRoot.width
                }

                // Left edge of the Image/Text container cannot go beyond the starting position of Scrubbing bar
                if (seekBubble.lastSeekIndex == -1) {
                    // -1 marks an unset cache, so the seek bar paddings are read once and kept for
                    // later calls.
                    seekBubble.lastSeekIndex = seekBar.getPaddingLeft()
                }

                if (seekBubble.pendingIndex == -1) {
                    seekBubble.pendingIndex = seekBar.getPaddingRight()
                }

                // Position the Image/Text container by the exact center of the thumb
                if (seekBubble.bounds == null) {
                    // The thumb bounds are captured once; lastPosition adds the bar's left edge to
                    // the centre of those bounds.
                    seekBubble.bounds = seekBar.getThumb().bounds
                }
                seekBubble.lastPosition =
                    seekBar.getLeft() + seekBubble.bounds!!.exactCenterX().toInt()
                // There are three cases for the left margin. With a container width of 200,
                // lastSeekIndex 20 and a bar right edge of 1000, a lastPosition of 50 is below
                // 20+100-12=108, so the margin is 20. A lastPosition of 950 reaches 1000-100, so
                // the margin is 800. A lastPosition of 500 gives 500-100+12=412.
                if (seekBubble.lastPosition < seekBubble.lastSeekIndex + seekBubble.position / 2 - 12) {
                    seekBubble.layoutParams!!.leftMargin = seekBubble.lastSeekIndex
                } else if (seekBubble.lastPosition >= seekBar.getRight() - seekBubble.position / 2) {
                    seekBubble.layoutParams!!.leftMargin =
                        seekBar.getRight() - seekBubble.position
                } else {
                    seekBubble.layoutParams!!.leftMargin =
                        seekBubble.lastPosition - seekBubble.position / 2 + 12
                }
                seekBubble.cellRoot.setLayoutParams(seekBubble.layoutParams)
            }
            val timeText = seekBubble.timeText
            if (timeText != null) {
                // The label uses the truncated seconds, not the snapped bubbleWidth, so it shows
                // 65 s while the preview is looked up for 60.
                seekBubble.handler.post(TimeLabelUpdater(timeText, seconds * 1000))
            }
            // For recordings, live and catchup the snapped seconds are turned back into milliseconds,
            // because the lookup below adds startTime and divides by 1000.
            if (seekBubble.seek.mediaClass.equals("recordings", ignoreCase = true) ||
                seekBubble.seek.mediaClass.equals("live", ignoreCase = true) ||
                seekBubble.seek.mediaClass.equals("catchup", ignoreCase = true)
            ) {
                // Other media classes, vod included, keep seconds in bubbleWidth. Continuing the
                // example, 60 becomes 60_000.
                seekBubble.bubbleWidth *= 1000
            }

            // Resolve the preview image URL for the current position
            var uriString: String? = null
            if (seekBubble.showImage) {
                val collection = seekBubble.seek
                var time = seekBubble.bubbleWidth
                // The collection's monitor is held while items, sortedIndexes and frameUrls are
                // read; an empty items list leaves uriString null.
                synchronized(collection) {
                    if (collection.items.size > 0) {
                        if (collection.mediaClass == "vod") {
                            val interval = collection.itemsPerPage
                            if (interval != 0) {
                                // For vod, time is floored to a multiple of itemsPerPage, which is
                                // skipped when that is 0; for example, 60 with 25 gives 50.
                                time = time / interval * interval
                            }
                        } else if ((collection.mediaClass == "live" || collection.mediaClass == "catchup" ||
                                    collection.mediaClass == "recordings") &&
                            time >= 0 && time <= collection.chunkMillis
                        ) {
                            // Only times within 0..chunkMillis are shifted by startTime and turned
                            // into seconds: 60_000 with a startTime of 1_000_000 gives 1_060.
                            time = ((time + collection.startTime) / 1000L).toInt()
                        }
                        val timeIndex = collection.timeIndexOf(time)
                        val frameTimes = collection.sortedIndexes
                        // A URL is resolved only when sortedIndexes is non-empty with a non-null
                        // first entry and timeIndex is above minIndex; otherwise uriString stays
                        // null.
                        if (frameTimes != null && !frameTimes.isEmpty() &&
                            collection.sortedIndexes[0] != null && timeIndex > collection.minIndex
                        ) {
                            val frameIndex = collection.frameIndexOf(collection.sortedIndexes[timeIndex])
                            val fileName = collection.items[frameIndex].file
                            // A per-file URL from frameUrls wins; otherwise the file name replaces
                            // {FILENAME} in urlTemplate.
                            uriString = if (StringUtils.hasItems(collection.frameUrls) &&
                                StringUtils.isNotEmpty(collection.frameUrls.get(fileName))
                            ) {
                                collection.frameUrls.get(fileName)
                            } else {
                                collection.urlTemplate.replace("{FILENAME}", fileName)
                            }
                        }
                    }
                }
            }

            if (uriString == null) {
                // With no URL, the cell is refreshed without changing the image.
                seekBubble.refreshCell()
            } else {
                // The image is set right away only on a memory or disk cache hit; on a miss
                // nothing is set here.
                if (Fresco.getImagePipeline()
                        .isInBitmapMemoryCache(ImageRequest.fromUri(uriString))
                ) {
                    seekBubble.fadeInImage.setImageURI(uriString)
                    seekBubble.refreshCell()
                } else if (Fresco.getImagePipeline().isInDiskCacheSync(
                        ImageRequest.fromUri(
                            uriString
                        )
                    )
                ) {
                    seekBubble.fadeInImage.setImageURI(uriString)
                    seekBubble.refreshCell()
                }

                // Schedule loading of the preview around the current position
                if (!seekBubble.seek.mediaClass.equals("live", ignoreCase = true)) {
                    val collection = seekBubble.seek
                    val time = seekBubble.bubbleWidth
                    // The loader is created lazily, once per collection, and kept on the
                    // collection for later seeks.
                    if (collection.loader == null) {
                        collection.loader = ScheduledLoader(
                            collection,
                            SeekTimerCallback(collection, 16),
                            collection.dataSources
                        )
                    }
                    // Each call cancels the loader's pending timer and schedules a new one
                    // intervalMs later, so a fast run of seeks loads only the last position. A
                    // negative time cancels without rescheduling.
                    if (time < 0) {
                        collection.loader.timer?.cancel()
                    } else if (collection.mediaClass.equals("vod", ignoreCase = true)) {
                        val loader = collection.loader
                        loader.timer?.cancel()
                        val timer = Timer()
                        loader.timer = timer
                        // vod passes bubbleWidth unchanged, and for vod that value holds seconds.
                        timer.schedule(MainThreadTimerTask(loader, time), loader.intervalMs.toLong())
                    } else {
                        // Other classes pass (time + startTime) / 1000 whatever chunkMillis is:
                        // 60_000 with a startTime of 1_000_000 gives 1_060.
                        val frameTime = ((time + collection.startTime) / 1000L).toInt()
                        val loader = collection.loader
                        loader.timer?.cancel()
                        val timer = Timer()
                        loader.timer = timer
                        timer.schedule(MainThreadTimerTask(loader, frameTime), loader.intervalMs.toLong())
                    }
                }
            }
        }
    }

    fun release() {
        // Work is posted to the bubble's handler only when the cell root exists and is not GONE,
        // and the seek's callback is detached.
        talsaRaView?.let {
            val viewGroup = it.cellRoot
            if (viewGroup != null &&
                viewGroup.visibility != View.GONE
            ) {
                it.handler.post(androidx.activity.h_2(viewGroup, 22))
            }
            if (it.seek.callback != null) {
                it.seek.callback = null
            }
        }
        // Dropping the view makes later updatePreview calls do nothing until attachView runs
        // again.
        talsaRaView = null
        // This listener is removed from the set registered under its token; a token with no set is
        // skipped.
        listener.let { listener ->
            (provider.listenersByToken[listener.token] as MutableSet<ProgressListener>?)?.let { listeners ->
                listeners.remove(listener)
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
