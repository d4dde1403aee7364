package com.symerex.client.connect.core.cacheBuster

import app.cachebuster.CacheBusterPollingManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Logs a failed cache buster request with the poll setting and resumes empty, so the fetcher's
 * next tick is the retry.
 */
class CacheBusterRetryHandler(private val manager: CacheBusterPollingManager, private val retries: Int) :
    Function<Throwable, ObservableSource<Any>> {
    override fun apply(error: Throwable): ObservableSource<Any> {
        manager.logger.warn("Cache buster request failed, retrying on next poll ($retries)", error)
        return Observable.empty()
    }
}
