/*
 * Receives the Boolean result of verifyPin's PIN check. Progress is hidden on every result, but
 * only true publishes a successful PinEnteredEvent and notifies the view through onPinChanged.
 */
package app.parental3

import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent
import io.reactivex.rxjava3.functions.Consumer

class ChangePinSuccessConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Boolean?).let { isPinUpdated ->
            performer.viewInterface.hideProgress()
            // Null and false both fall through with nothing shown beyond hiding progress.
            if (isPinUpdated == true) {
                EventHub.getInstance().publish(PinEnteredEvent("change pin", true))
                performer.viewInterface.onPinChanged()
            }
        }
    }
}
