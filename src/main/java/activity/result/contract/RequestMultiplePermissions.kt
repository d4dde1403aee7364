/*
 * Builds the permission-request intent and turns the returned extras into a map from each
 * requested permission to whether it was granted. When every permission is already granted,
 * getSynchronousResult answers directly and no activity is launched. Otherwise the caller launches
 * the intent from createIntent and later passes the result code and data to parseResult.
 */
package activity.result.contract

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

/**
 * An [ActivityResultContract] to request several permissions at once.
 *
 * Returns a map of permission strings that were requested to whether the permission was granted
 * or not.
 */
class RequestMultiplePermissions : ActivityResultContract<Array<String>,
        Map<String, @JvmSuppressWildcards Boolean>>() {

    override fun createIntent(
        context: ComponentActivity,
        input: Array<String>
    ): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun getSynchronousResult(
        context: ComponentActivity,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        // An empty request yields an empty map at once; if any permission is not yet granted this
        // returns null, so the request intent must be launched.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        val grantState = input.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        return if (grantState) {
            val map = input.associateWithTo(mutableMapOf()) { true }
            SynchronousResult(map)
        } else null
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Map<String, Boolean> {
        // A cancelled or non-OK result, a missing intent or missing extras all yield an empty map
        // rather than an error.
        if (resultCode != Activity.RESULT_OK) return emptyMap()
        if (intent == null) return emptyMap()

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults == null || permissions == null) {
            return emptyMap()
        }

        val resultSize = grantResults.size
        val result = ArrayList<Boolean>(resultSize)
        for (i in 0 until resultSize) {
            result.add(grantResults[i] == PackageManager.PERMISSION_GRANTED)
        }

        // Pairs names and results by position and stops at the shorter list, so permissions [A, B]
        // with results [GRANTED, DENIED] give {A=true, B=false}.
        return permissions.filterNotNull().zip(result).toMap()
    }
    
}
