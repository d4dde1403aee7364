package activity.result

import android.content.Intent

/**
 * The result an activity returned through setResult: its result code and its data.
 */
class ActivityResult(val resultCode: Int, val data: Intent?)
