package app.cachebuster

import io.reactivex.rxjava3.disposables.Disposable
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds the running cache buster poll, so a restart can dispose it first.
 */
class CacheBusterPollingManager {
    @JvmField
    val logger: Logger = LoggerFactory.getLogger(CacheBusterPollingManager::class.java)

    @JvmField
    var pollingObserver: Disposable? = null

    /** Disposes the running poll, if any. */
    fun stopPolling() {
        pollingObserver?.dispose()
        pollingObserver = null
    }
}
