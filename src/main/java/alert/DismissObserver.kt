package alert

/**
 * Observer that ignores the emitted value and only uses the tick to dismiss the renderer.
 */
class DismissObserver<T> internal constructor(private val renderer: EanAlertRenderer) : ni.f_2<T> {
    override fun accept(t: T) {
        renderer.dismissAlert()
    }
}
