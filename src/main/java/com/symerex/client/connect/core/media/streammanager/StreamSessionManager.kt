/*
 * Runs the lifecycle of a group of stream sessions on one worker queue that every manager shares.
 * create builds the manager and enqueues the first acquire. acquireTask acquires each session in
 * list order and starts a heartbeat timer for each one. That timer's task sends a heartbeat and
 * reschedules itself, or on failure releases everything and reports the error. Release and resume
 * requests cancel or reuse the shared acquire and release tasks, and acquiredCount, changed only
 * inside those tasks, stops an acquire from running twice and a release from running without an
 * acquire.
 */
package com.symerex.client.connect.core.media.streammanager

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.media.session.authorization.StreamSessionCallback
import com.symerex.client.connect.core.media.streammanager.StreamSession.StreamSessionStatus
import com.symerex.client.workerqueue.WorkerQueue
import java.util.concurrent.TimeUnit
import kotlin.math.max
import media.MediaParams

/**
 * Manages the lifecycle of StreamSessions.
 *
 * Offers asynchronous access to underlying sessions by processing session calls (e.g., acquire,
 * heartbeat, release) on a shared worker queue.
 *
 * Specifically, this class:
 * - Sends initial session acquisitions and notifies caller
 * - Manages subsequent acquisitions and releases as requested
 * - Starts heartbeat timers and automatically sends heartbeats when the timer elapses
 * - Notifies error callbacks on failed acquisition or heartbeat
 */
class StreamSessionManager private constructor(
    sessions: List<StreamSession>,
    private val context: MediaParams,
    private val listener: StreamSessionListener,
) {
    /**
     * Holds one entry per session, in the order given, each with the heartbeat task created for it
     * in init. Acquire and release walk this list front to back.
     */
    private val sessionInfos: ArrayList<StreamSessionInfo> = ArrayList(sessions.size)
    /**
     * Goes to 1 after a fully successful acquire and back to 0 after a release. Acquire runs only
     * at 0 or below and release only above 0, so the value never leaves the range 0 to 1.
     */
    private var acquiredCount = 0

    init {
        // Each heartbeat task is built once here and rescheduled by scheduleHeartbeat, so later
        // heartbeats reuse the same task object.
        sessions.forEach { session ->
            sessionInfos.add(
                StreamSessionInfo(
                    session = session,
                    heartbeatTask = getWorkerQueue().createReceiverTask { heartbeatTimerTask ->
                        EventHub.getInstance().debug(TAG, "Heartbeat task start")

                        // One media time is read per heartbeat. On failure it is reused as the
                        // release time for every session.
                        val mediaTime = listener.mediaTime()
                        when (val status = session.heartbeat(context, mediaTime)) {
                            is StreamSessionStatus.SuccessStatus -> {
                                EventHub.getInstance().verbose(
                                    TAG,
                                    "successfully sent heartbeat, starting timer for next heartbeat"
                                )
                                // Success re-arms this same task, so heartbeats continue until a
                                // release cancels it or a heartbeat fails.
                                scheduleHeartbeat(session, heartbeatTimerTask)
                            }

                            is StreamSessionStatus.ErrorStatus -> {
                                EventHub.getInstance().error(
                                    TAG,
                                    "Error sending heartbeat, releasing sessions" +
                                            ": ${status.code}, ${status.message}"
                                )
                                // Releases all sessions before the listener hears of the error, so
                                // any acquired state is dropped by the time onError runs.
                                releaseAllSessionsInternal { mediaTime }
                                listener.notifyError(status)
                            }
                        }

                        EventHub.getInstance().debug(TAG, "Heartbeat task end")
                    }
                )
            )
        }
    }

    /**
     * Every request shares the single acquireTask: the callback is attached with addCallback, and
     * only when that is refused is the task submitted to the queue with it. If the sessions are
     * already held, the callback receives SuccessStatus(null).
     */
    @Synchronized
    fun enqueueAcquireSessions(onAcquireTaskCompleted: (StreamSessionStatus) -> Unit) {
        EventHub.getInstance().debug(TAG, "Enqueue acquire sessions task ($acquiredCount)")
        val callback: (StreamSessionStatus) -> Unit = { status -> onAcquireTaskCompleted(status) }
        if (!acquireTask.addCallback(callback)) {
            acquireTask.submitToQueue(callback)
        }
    }

    /**
     * Uses a fresh task rather than releaseTask, so every session is released at the given
     * mediaTimeAtRelease and the cancels in releaseSessions and onStreamResuming do not touch it.
     * A null completionCallback is allowed.
     */
    fun enqueueReleaseSessions(mediaTimeAtRelease: Long, completionCallback: (() -> Unit)?) {
        EventHub.getInstance().debug(TAG, "Enqueue release sessions task ($acquiredCount)")
        getWorkerQueue().createFunctionTask(createReleaseSessionsTask { mediaTimeAtRelease })
            .submitToQueue({ -> completionCallback?.invoke() })
    }

    /**
     * First cancels any pending shared release, then tries to cancel a pending acquire. If the
     * acquire was cancelled, nothing needs releasing; otherwise releaseTask is attached to or
     * submitted to the queue.
     */
    @Synchronized
    fun releaseSessions() {
        EventHub.getInstance().verbose(TAG, "request to release sessions")
        releaseTask.task.tryToCancel()
        if (!acquireTask.task.tryToCancel()) {
            if (!releaseTask.addCallback({})) releaseTask.submitToQueue({ -> })
        }
    }

    /**
     * If a pending release is cancelled, the sessions stay acquired and no new acquire is queued.
     * Otherwise an acquire is enqueued, and only its errors reach the given listener; a success is
     * not reported.
     */
    @Synchronized
    fun onStreamResuming(callback: StreamSessionListener) {
        EventHub.getInstance().debug(TAG, "stream resuming notified to stream session manager")
        if (!releaseTask.task.tryToCancel()) {
            enqueueAcquireSessions {
                if (it is StreamSessionStatus.ErrorStatus) {
                    callback.notifyError(it)
                }
            }
        }
    }

    /**
     * Built once per manager and shared by all acquire requests. It returns the status that is
     * passed to their callbacks.
     */
    private val acquireTask = getWorkerQueue().createFunctionTask {
        var result: StreamSessionStatus = StreamSessionStatus.SuccessStatus(null)
        var token: String? = null

        EventHub.getInstance().debug(TAG, "Running acquire sessions task ($acquiredCount)")
        // Skips all work when the sessions are already held, returning SuccessStatus(null) with no
        // token.
        if (acquiredCount <= 0) {
            EventHub.getInstance().debug(TAG, "Acquiring all sessions")
            for (it in sessionInfos) {
                result = it.session.acquire(context)
                when (result) {
                    is StreamSessionStatus.ErrorStatus -> {
                        EventHub.getInstance().verbose(TAG, "releasing previously acquired sessions")
                        val mediaTime = listener.mediaTime()
                        // Releases only the sessions before the failing one, compared by identity.
                        // For example, with A, B and C where B fails, A is released at one media
                        // time, C is never acquired, and B's ErrorStatus is returned.
                        sessionInfos.takeWhile { session -> session !== it }.forEach { session ->
                            getWorkerQueue().createFunctionTask(releaseSingleSessionTask(session, mediaTime))
                                .task.runSync(Unit)
                        }
                        // Breaking here also skips scheduleHeartbeat, so the failing session gets
                        // no timer.
                        break
                    }

                    is StreamSessionStatus.SuccessStatus -> {
                        // Each success overwrites token, so the token returned is that of the last
                        // session, even when it is null.
                        token = result.token
                    }
                }

                scheduleHeartbeat(it.session, it.heartbeatTask)
            }

            // acquiredCount grows only when every session succeeded. An empty list also counts as
            // success, with a null token.
            if (result is StreamSessionStatus.SuccessStatus) {
                result = StreamSessionStatus.SuccessStatus(token)
                acquiredCount++
            }
        }

        EventHub.getInstance().debug(TAG, "Finished acquire sessions task ($acquiredCount)")
        return@createFunctionTask result
    }

    /**
     * Runs the release through runSync on the calling task instead of submitting it. The failing
     * heartbeat uses this so that the sessions are released before notifyError runs.
     */
    private fun releaseAllSessionsInternal(getMediaTime: () -> Long) {
        val releaseSessionsTask = createReleaseSessionsTask(getMediaTime)
        getWorkerQueue().createFunctionTask(releaseSessionsTask).task.runSync(Unit)
    }

    /**
     * Shared release used by releaseSessions and cancelled by onStreamResuming. It calls
     * listener.mediaTime when it runs, not when it is created.
     */
    private val releaseTask =
        getWorkerQueue().createFunctionTask(createReleaseSessionsTask(listener.mediaTime))

    /**
     * Releases every session and decrements acquiredCount once, only when acquiredCount is above
     * 0. A second run after a release therefore does nothing.
     */
    private fun createReleaseSessionsTask(getMediaTime: () -> Long): () -> Unit = {
        EventHub.getInstance().debug(TAG, "Running release sessions task ($acquiredCount)")
        if (acquiredCount > 0) {
            EventHub.getInstance().verbose(TAG, "releasing all sessions")
            for (it in sessionInfos) {
                // Media time is read once per session, so later sessions in the list can get a
                // later release time.
                val mediaTime = getMediaTime()
                getWorkerQueue().createFunctionTask(releaseSingleSessionTask(it, mediaTime))
                    .task.runSync(Unit)
            }

            acquiredCount--
        }

        EventHub.getInstance().debug(TAG, "Finished release sessions task ($acquiredCount)")
    }

    /**
     * The media time is fixed when the task is built. After the release, the session's heartbeat
     * task is cancelled, which stops its pending timer.
     */
    private fun releaseSingleSessionTask(
        streamSessionInfo: StreamSessionInfo,
        mediaTimeAtRelease: Long
    ): () -> Unit = {
        EventHub.getInstance().verbose(TAG, "releaseSession")
        streamSessionInfo.session.release(context, mediaTimeAtRelease)
        EventHub.getInstance().verbose(
            TAG,
            "cancelling heartbeat timer for session ${streamSessionInfo.session}"
        )
        streamSessionInfo.heartbeatTask.task.tryToCancel()
    }

    /**
     * Pairs a session with its own heartbeat task so that a release can cancel the matching timer.
     */
    private data class StreamSessionInfo(
        val session: StreamSession,
        val heartbeatTask: WorkerQueue.WorkerTask<Unit>
    )

    companion object {
        /**
         * The initial acquire is enqueued before the manager is returned. On success the token
         * goes to onSessionAcquired; errors go through notifyError, which logs them once more and
         * calls onError.
         */
        fun create(
            context: MediaParams,
            callback: StreamSessionCallback,
            sessions: List<StreamSession>
        ): StreamSessionManager {
            val streamSessionManager = StreamSessionManager(sessions, context, callback)
            streamSessionManager.enqueueAcquireSessions {
                if (it is StreamSessionStatus.SuccessStatus) {
                    EventHub.getInstance().verbose(TAG, "Successfully acquired all sessions, notifying callback")
                    callback.onSessionAcquired(it.token)
                } else if (it is StreamSessionStatus.ErrorStatus) {
                    EventHub.getInstance().error(
                        TAG,
                        "Error acquiring all sessions: error code {}, {}",
                        it.code,
                        it.message
                    )
                    callback.notifyError(it)
                }
            }
            return streamSessionManager
        }

        /**
         * The queue is shared by all managers. Once its executor is shut down, the next call
         * replaces it with a new queue, and later tasks are created on that one.
         */
        fun getWorkerQueue(): WorkerQueue {
            if (workerQueue.executor.isShutdown) {
                workerQueue = WorkerQueue(WORKER_QUEUE_LABEL)
            }

            return workerQueue
        }

        private var workerQueue = WorkerQueue(WORKER_QUEUE_LABEL)
        /**
         * Cancelling first keeps one pending timer per task. For example, an interval of 30000 ms
         * fires after 29000 ms, while 1500 ms gives max(1000, 500) = 1000 ms.
         */
        private fun scheduleHeartbeat(session: StreamSession, task: WorkerQueue.WorkerTask<*>) {
            task.task.tryToCancel()
            // Fire one second before the heartbeat interval ends, but never sooner than one second
            val timerInterval = max(1000L, session.heartbeatInterval() - 1000)
            EventHub.getInstance().verbose(
                TAG,
                "starting heartbeat timer ($timerInterval ms} for stream session $session"
            )
            task.scheduleOnQueue(timerInterval, TimeUnit.MILLISECONDS)
        }

        private const val WORKER_QUEUE_LABEL = "StreamSessionManager Worker Thread"
        private const val TAG = "StreamSessionManager"
    }
}
