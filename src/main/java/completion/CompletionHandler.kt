package completion

import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Holds the task source that is completed when the awaited work ends.
 */
class CompletionHandler(val completion: TaskCompletionSource<Void?>)
