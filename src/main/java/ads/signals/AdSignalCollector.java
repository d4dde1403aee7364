/*
 * Starts platform signal collection on the caller's executor and returns a Task at once;
 * SignalCollectionTask completes that Task later, because it receives the same
 * TaskCompletionSource.
 */
package ads.signals;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Task;

import com.google.ads.interactivemedia.pal.PlatformSignalCollector;
import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class AdSignalCollector implements PlatformSignalCollector {
    @Override
    @KeepForSdk
    public final Task<Map<String, String>> collectSignals(
            Context applicationContext, ExecutorService executor) {
        TaskCompletionSource collectorTaskCompletionSource = new TaskCompletionSource<>();
        // getClass() acts as a null check here, so a null context or executor throws before any
        // work is queued.
        applicationContext.getClass();
        executor.getClass();
        executor.execute(new SignalCollectionTask(applicationContext, collectorTaskCompletionSource));
        return collectorTaskCompletionSource.getTask();
    }
}
