/*
 * Supplies a value chosen by the constructor's integer: 0 gives an upgrade-finished payload and 1
 * a parental-control payload. Any other value, negative ones included, reads a number preference
 * and returns null.
 */
package analytics.events;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeFinishedEvent;
import com.symerex.client.connect.core.log.event.browse.ParentalControlEvent;

import app.flags.FeatureOverrides;
import kotlin.jvm.functions.Function0;

public final class UpgradeEventSupplier implements Function0 {
    public final int type;

    public UpgradeEventSupplier(int i) {
        this.type = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return AppUpgradeFinishedEvent.createRetaPayload();
            case 1:
                return ParentalControlEvent.createRetaPayload();
            default:
                FeatureOverrides.getNumberPref(R.string.pref_idm_refresh_token_ttl);
                return null;
        }
    }
}
