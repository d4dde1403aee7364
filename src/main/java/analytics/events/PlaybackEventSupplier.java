/*
 * Supplies a value chosen by the constructor's integer: 0 gives an upgrade-started payload, 1 a
 * PIN-entered payload and 2 a playback-ended payload. Any other value reads a number preference
 * and returns null.
 */
package analytics.events;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeStartedEvent;
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent;
import com.symerex.client.connect.core.log.event.media.PlaybackEndedEvent;

import app.flags.FeatureOverrides;
import kotlin.jvm.functions.Function0;

public final class PlaybackEventSupplier implements Function0 {
    public final int type;

    public PlaybackEventSupplier(int i) {
        this.type = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Nothing is cached, so each invoke call builds a new payload.
        switch (this.type) {
            case 0:
                return AppUpgradeStartedEvent.createRetaPayload();
            case 1:
                return PinEnteredEvent.createRetaPayload();
            case 2:
                return PlaybackEndedEvent.createRetaPayload();
            default:
                FeatureOverrides.getNumberPref(R.string.pref_mobi_access_token_ttl);
                return null;
        }
    }
}
