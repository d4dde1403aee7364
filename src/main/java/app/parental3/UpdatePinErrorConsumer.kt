/*
 * Handles a failure of performUpdatePin by logging the message at debug level, hiding the progress
 * indicator and passing the throwable to handlePinError for reporting.
 */
package app.parental3

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

class UpdatePinErrorConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Throwable).let { error ->
        EventHub.getInstance().debug(
            "ParentalControlsUseCasePerformer",
            "Error while performsUpdatePin ${error.localizedMessage}"
        )
        performer.viewInterface.hideProgress()
        ParentalControlsUseCasePerformer.handlePinError(performer, error)
        }
    }
}
