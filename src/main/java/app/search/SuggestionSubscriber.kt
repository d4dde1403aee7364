/*
 * Passes the result of one suggestion request for a given provider type to the fragment, or null
 * on error. It then disposes itself after either outcome, so each instance handles a single
 * result.
 */
package app.search

import io.reactivex.rxjava3.observers.DisposableSingleObserver
import com.symerex.client.connect.core.search.suggestion.SuggestionProvider
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment

class SuggestionSubscriber (
    val fragment: SuggestionFragment,
    val type: SuggestionProvider.Type
) : DisposableSingleObserver<List<String>>() {
    public override fun onSuccess(suggestions: List<String>) {
        fragment.updateSuggestions(suggestions, type)
        dispose()
    }

    public override fun onError(throwable: Throwable) {
        fragment.updateSuggestions(null, type)
        dispose()
    }
}
