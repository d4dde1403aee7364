package profile

import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver

/**
 * Holds the listener notified about the result of a profile deletion.
 */
class DeleteProfileModel {
  /**
   * Optional holder for the completable subscription; starts null.
   */
  var observer: CallbackCompletableObserver? = null
  val listener: ModelListener

  /**
   * The listener is fixed at construction and never reassigned.
   */
  constructor(modelListener: ModelListener) {
    this.listener = modelListener
  }

  interface ModelListener {
    fun onProfileDeleted(profileId: Int)
    fun onDeleteError(error: Throwable?)
  }
}
