/*
 * Declares one operation: launching an activity with a request code and an optional intent.
 */
package app.activitylaunch

import android.content.Intent

interface ActivityLauncher {
  fun launch(from: String?, requestCode: Int, intent: Intent?)
}
