package messages

import android.app.PendingIntent
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.internal.fido.zzq
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Binder callback of a FIDO2 register call: completes [task] with the PendingIntent the service
 * returns, or fails it with the service's error status.
 */
class EncodedMessage(private val task: TaskCompletionSource<*>) : zzq() {
    override fun zzb(status: Status, pendingIntent: PendingIntent?) {
        @Suppress("UNCHECKED_CAST")
        TaskUtil.setResultOrApiException(status, pendingIntent, task as TaskCompletionSource<PendingIntent?>)
    }
}
