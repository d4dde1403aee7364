package app.callback

import app.dialog.BaseAlertDialog
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.tv.FragmentNavigator
import movies2.RecordingDetailsFragment
import io.reactivex.rxjava3.functions.Consumer as ConsumerBase
import io.reactivex.rxjava3.functions.Function as FunctionBase
import rx.functions.Action1 as ActionCallback

/**
 * Routes [ActionCallback], [BaseAlertDialog.ButtonClickListener], [ConsumerBase] and
 * [FunctionBase] callbacks to [target], using [kind] to pick the handler.
 * Only the kinds whose behaviour is known from their call sites are written; any other kind
 * throws, so a missing handler shows up at dispatch time.
 */
class CallbackDispatcher2(@JvmField val target: Any, @JvmField val kind: Int) :
        ActionCallback<Any>, BaseAlertDialog.ButtonClickListener, ConsumerBase<Any>, FunctionBase<Any, Any> {

    override fun accept(data: Any) {
        when (kind) {
            1 -> {
                // Each delivered page ends the load, so the loading flag set in load() is cleared.
                (target as ContentDataSource<*>).loading = false
            }
            else -> unknown()
        }
    }

    override fun onButtonClick(which: Int) {
        when (kind) {
            2 -> {
                // Recording not found: whichever button closes the alert, the page is left, as a
                // later miss does without an alert.
                val fragment = target as RecordingDetailsFragment
                if (fragment.uiFragmentInterface != null) {
                    (fragment.uiFragmentInterface as FragmentNavigator).doPop2(true)
                }
            }
            else -> unknown()
        }
    }

    override fun call(data: Any) = unknown()

    override fun apply(data: Any): Any = unknown()

    private fun unknown(): Nothing =
            throw UnsupportedOperationException("CallbackDispatcher2 kind $kind for ${target.javaClass.name}")
}
