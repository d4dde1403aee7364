/*
 * Callable that, when an executor runs it, performs one of two blocking context lookups chosen by
 * kind. It returns the result as a plain Object, so callers must cast it to the type that kind
 * produces.
 */
package app.task;

import android.content.Context;

import app.clientconfig.ContextLoader;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.symerex.client.connect.core.log.event.context.EventContext;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class ContextCallable implements Callable {
    public final Context context;
    public final int kind;

    public ContextCallable(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object call() throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException, IOException {
        // Kind 0 reads from EventContext, every other kind goes through ContextLoader
        switch (this.kind) {
            // Kind 0 returns the Play services advertising ID info; the lookup blocks and can
            // throw the declared exceptions, so it belongs off the main thread.
            case 0:
                return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            // Every other kind, not only 1, loads the saved client config.
            default:
                return ContextLoader.loadSavedConfig(this.context);
        }
    }
}
