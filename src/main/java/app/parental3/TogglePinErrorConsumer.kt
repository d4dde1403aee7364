/*
 * Handles any failure of performTogglePin, whether a rejected PIN or a failed model task. It
 * clears the pending flag, publishes an unsuccessful PinEnteredEvent, logs at error level, hides
 * progress and delegates to handlePinError.
 */
package app.parental3

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent
import com.symerex.client.rest.MobiErrorException
import io.reactivex.rxjava3.functions.Consumer

class TogglePinErrorConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Throwable).let { error ->
            performer.togglePending = false
            EventHub.getInstance().publish(PinEnteredEvent("toggle parental control", false))
            // Server errors are logged with their detail and code; others with their message.
            if (error is MobiErrorException) {
                EventHub.getInstance().error(
                    "ParentalControlsUseCasePerformer",
                    "Error while performsTogglePin. Error details: ${error.errorDetail} Error code: ${error.errorCode}"
                )
            } else {
                EventHub.getInstance().error(
                    "ParentalControlsUseCasePerformer",
                    "Error while performsTogglePin. ${error.localizedMessage}"
                )
            }
            performer.viewInterface.hideProgress()
            ParentalControlsUseCasePerformer.handlePinError(performer, error)
        }
    }
}
