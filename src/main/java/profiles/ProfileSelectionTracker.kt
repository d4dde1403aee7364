package profiles

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds the subscription that waits for a profile to be selected.
 */
class ProfileSelectionTracker {
    @JvmField
    var selectionDisposable: Disposable? = null

    /** Told of the selection; [reload] runs what its owner gave it to reload the screen. */
    class SelectionListener(@JvmField val outer: ProfileSelectionTracker, private val onReload: Runnable) {
        fun reload() = onReload.run()
    }
}
