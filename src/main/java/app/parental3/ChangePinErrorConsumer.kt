/*
 * Handles a failed PIN check started by verifyPin: it logs the error's message at debug level,
 * hides the progress indicator, then passes the error to the performer's shared handlePinError.
 */
package app.parental3

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

class ChangePinErrorConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Throwable).let { error ->
            EventHub.getInstance().debug(
                "ParentalControlsUseCasePerformer",
                "Error while performsChangePin ${error.localizedMessage}"
            )
            performer.viewInterface.hideProgress()
            ParentalControlsUseCasePerformer.handlePinError(performer, error)
        }
    }
}
