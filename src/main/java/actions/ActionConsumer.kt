package actions

import com.symerex.client.connect.tv.FragmentNavigator
import io.reactivex.rxjava3.functions.Consumer

/** Consumers chosen by kind; kind 10: the navigator's idle timer fired, so the timer is done and the shown UI is hidden. */
class ActionConsumer(private val target: Any, private val kind: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            10 -> {
                val navigator = target as FragmentNavigator
                navigator.pendingRequest = null
                navigator.hideUI()
            }
        }
    }
}
