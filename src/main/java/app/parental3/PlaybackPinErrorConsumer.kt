/*
 * Handles a failed PIN check from performPlaybackPinEntry. It logs the message at debug level,
 * hides progress, and delegates to handlePinError for the view update and any ErrorEvent.
 */
package app.parental3

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

class PlaybackPinErrorConsumer<T> (
    @JvmField
    val performer: ParentalControlsUseCasePerformer
) : Consumer<Any> {
    override fun accept(obj: Any) {
        (obj as Throwable).let { error ->
        EventHub.getInstance().debug(
            "ParentalControlsUseCasePerformer",
            "Error while performsPlaybackPinEntry ${error.localizedMessage}"
        )
        performer.viewInterface.hideProgress()
        ParentalControlsUseCasePerformer.handlePinError(performer, error)
        }
    }
}
