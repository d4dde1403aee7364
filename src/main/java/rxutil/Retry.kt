package rxutil

import io.reactivex.rxjava3.core.Observable

/**
 * Resubscribes to a failed request up to three times before its error is passed on.
 */
fun <T : Any> withRetry(source: Observable<T>): Observable<T> = source.retry(3)
