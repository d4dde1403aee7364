// Stand-in for Google PAL SDK (not served): the interface through which the app hands PAL extra platform signals.
package com.google.ads.interactivemedia.pal;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public interface PlatformSignalCollector {
    Task<Map<String, String>> collectSignals(Context applicationContext, ExecutorService executorService);
}
