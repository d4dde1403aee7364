package activity.result.contract

import android.content.Intent
import androidx.activity.ComponentActivity
import activity.result.ActivityResult

/**
 * An [ActivityResultContract] to start Activities that directly return an [ActivityResult]
 * with `Activity.setResult()`.
 */
class StartActivityForResultContract : ActivityResultContract<Intent, ActivityResult>() {

    /**
     * Returns the given intent unchanged so that it can be started for result.
     *
     * @param context Context to use to start the activity.
     * @param input Intent to start for result.
     */
    override fun createIntent(
        context: ComponentActivity,
        input: Intent
    ): Intent {
        // The caller's intent is launched as is, with its extras and flags.
        return input
    }

    /**
     * Wraps the result code and data in an [ActivityResult].
     *
     * @param resultCode Integer result code returned by the child activity
     *                   through its `setResult()`.
     * @param intent     An Intent, which can return result data to the caller
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        // The result code is not checked here. RESULT_CANCELED and null data reach the caller
        // unchanged.
        return ActivityResult(resultCode, intent)
    }
}
