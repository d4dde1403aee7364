/*
 * Mutable holder for a delay value (default 25), a query subject and its subscription.
 */
package search

import io.reactivex.rxjava3.subjects.PublishSubject

class SearchDebounceState {
    var debounceMillis: Long = 25
    var queryRelay: PublishSubject<String>? = null
    var subscription: io.reactivex.rxjava3.disposables.Disposable? = null
}
