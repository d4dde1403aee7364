/*
 * Runs each submitted Runnable by posting it to a handler bound to the main looper, so the work
 * happens on the main thread.
 */
package app.tasks;

import android.os.Looper;

import com.google.android.gms.internal.tasks.zza;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final zza handler = new zza(Looper.getMainLooper());

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
