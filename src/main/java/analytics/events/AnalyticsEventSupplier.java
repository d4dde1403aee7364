/*
 * Supplies one of five values, chosen by the integer given at construction, to code that takes a
 * Kotlin Function0. Cases 0 to 2 build a fresh event payload on each call. Case 3 reads a number
 * preference and yields null. Any other value yields a set of the operator host names plus the
 * pending media types.
 */
package analytics.events;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.applifecycle.AppLaunchEvent;
import com.symerex.client.connect.core.log.event.browse.LocationEvent;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.util.OperatorConfig;

import java.util.Set;

import app.connect.component.ConnectComponentImpl;
import app.flags.FeatureOverrides;
import kotlin.jvm.functions.Function0;

public final class AnalyticsEventSupplier implements Function0 {
    public final int type;

    public AnalyticsEventSupplier(int i) {
        this.type = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (type) {
            case 0:
                return AppLaunchEvent.createRetaPayload();
            case 1:
                return LocationEvent.createRetaPayload();
            case 2:
                return ViewedScreenEvent.createRetaPayload();
            case 3:
                FeatureOverrides.getNumberPref(R.string.pref_idm_access_token_ttl);
                return null;
            default:
                // Both operator hosts start the set, so if the host equals the secure host it
                // appears only once.
                Set set = kotlin.collections.SetsKt.setOf(new String[]{OperatorConfig.getHost(), OperatorConfig.getSecureHost()});
                set.addAll(((ConnectComponentImpl) AppManager.appDependencies).getPcdManager().getPendingMediaTypes());
                return set;
        }
    }
}
