package profile

import functions.AdTask

/**
 * Notifies the model listener that the profile was deleted.
 */
class ProfileDeleteAction(val model: DeleteProfileModel,
                          val profileId: Int) : AdTask {

  /**
   * Forwards the stored id unchanged to the model's listener when run.
   */
  override fun run() {
    model.listener.onProfileDeleted(profileId)
  }
}
