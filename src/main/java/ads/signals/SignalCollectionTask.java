/*
 * Runs on the executor given to AdSignalCollector and settles the shared TaskCompletionSource in
 * one of two ways: with the map from zzad.zzc(context) when that call returns, or with the thrown
 * exception after a failure record is sent.
 */
package ads.signals;

import android.content.Context;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.internal.atv_ads_framework.zzaa;
import com.google.android.gms.internal.atv_ads_framework.zzad;
import com.google.android.gms.internal.atv_ads_framework.zzf;
import com.google.android.gms.internal.atv_ads_framework.zzx;
import com.google.android.gms.internal.atv_ads_framework.zzz;

public final class SignalCollectionTask implements Runnable {
    public final TaskCompletionSource callback;
    public final Context context;

    public SignalCollectionTask(Context context, TaskCompletionSource callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        TaskCompletionSource callback = this.callback;
        Context context = this.context;
        try {
            callback.setResult(zzad.zzc(context));
        } catch (RuntimeException runtimeException) {
            zzf reporter = zzf.zza(context);
            zzz errorBuilder = zzaa.zza();
            errorBuilder.zzb(zzx.SIGNAL_COLLECTION_ERROR_RUNTIME_EXCEPTION);
            reporter.zzc((zzaa) errorBuilder.zzi());
            callback.setException(runtimeException);
        }
    }
}
