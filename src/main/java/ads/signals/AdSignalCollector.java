package ads.signals;

import android.content.Context;

import app.tasks.AdItem;
import app.tasks.AdItemController;

import com.google.ads.interactivemedia.pal.PlatformSignalCollector;
import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class AdSignalCollector implements PlatformSignalCollector {
    @Override
    @KeepForSdk
    public final AdItemController<Map<String, String>> collectSignals(
            Context applicationContext, ExecutorService executor) {
        // The returned task completes only when the executor runs the collection task, never on
        // this thread.
        AdItem collectorTaskCompletionSource = new AdItem<>();
        // Calling getClass on each argument fails fast with a NullPointerException before anything
        // is queued.
        applicationContext.getClass();
        executor.getClass();
        executor.execute(new SignalCollectionTask(applicationContext, collectorTaskCompletionSource));
        return collectorTaskCompletionSource.task;
    }
}
