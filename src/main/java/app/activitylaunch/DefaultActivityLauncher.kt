package app.activitylaunch

import android.app.Activity
import android.content.Intent
import androidx.appcompat.widget.j_2

/**
 * Delegates to j_2.openDeepLink, passing null for the third argument.
 */
class DefaultActivityLauncher(private val activity: Activity) : ActivityLauncher {
  override fun launch(
    from: String?,
    requestCode: Int,
    intent: Intent?
  ) {
    j_2.openDeepLink(activity , from , null, requestCode, intent)
  }
}
