/*
 * Handles an error from a parental-control update chain. It logs the failure message at debug
 * level, hides the progress indicator, then hands the throwable to the performer's handlePinError.
 */
package app.parental3

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

class UpdateParentalControlErrorConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Throwable).let { error ->
        EventHub.getInstance().debug(
            "ParentalControlsUseCasePerformer",
            "Error while updateParentalControl ${error.localizedMessage}"
        )
        performer.viewInterface.hideProgress()
        ParentalControlsUseCasePerformer.handlePinError(performer, error)
        }
    }
}
