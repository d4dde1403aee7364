/*
 * Handles the Boolean result of performPlaybackPinEntry's PIN check. It hides progress, then
 * either runs the caller's success callback or reports a rejected PIN to the view and as an
 * ErrorEvent.
 */
package app.parental3

import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

class PinEntrySuccessConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer,
    @JvmField
    val callback: Action
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Boolean).let { isPinEntered ->
            performer.viewInterface.hideProgress()
            // A false result arrives as a normal value, not an error, so handlePinError is
            // bypassed. The rejection is reported here with the fixed code "Authentication Error".
            if (isPinEntered) {
                callback.run()
            } else {
                performer.viewInterface.showAuthenticationError()
                EventHub.getInstance().publish(
                    ErrorEvent("Authentication Error",
                        (AppManager.appDependencies as ConnectComponentImpl)
                            .networkConfig.getResolvedString(R.string.pin_incorrect_title),
                        "Authentication Error",
                        EventHub.getInstance().currentContent
                    )
                )
            }
        }
    }
}
