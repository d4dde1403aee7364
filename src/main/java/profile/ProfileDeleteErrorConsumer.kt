package profile

import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.functions.Consumer

/**
 * Error action consumer to be invoked when an error occurs.
 */
class ProfileDeleteErrorConsumer<T>(val model: DeleteProfileModel) : Consumer<Throwable> {

  /**
   * Logs at debug level, then forwards the same throwable to the listener, which treats it as
   * non-null.
   */
  override fun accept(throwable: Throwable) {
    EventHub.getInstance().debug("NET003DEBUG", "Delete Profile Model profile remove error: {}", throwable)
    model.listener.onDeleteError(throwable)
  }
}
