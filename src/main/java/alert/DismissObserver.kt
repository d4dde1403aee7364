/*
 * An Rx consumer that dismisses the renderer for any item it receives.
 */
package alert

class DismissObserver<T : Any> internal constructor(private val renderer: EanAlertRenderer) : io.reactivex.rxjava3.functions.Consumer<T> {
    override fun accept(t: T) {
        renderer.dismissAlert()
    }
}
