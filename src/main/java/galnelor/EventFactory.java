/*
 * Supplies an event payload picked by an integer kind: invoke returns the search payload for 0,
 * the playback-started payload for 1, and null for any other kind.
 */
package galnelor;

import app.flags.FeatureOverrides;
import kotlin.jvm.functions.Function0;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.event.browse.SearchEvent;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;

public final class EventFactory implements Function0 {
    public final int kind;

    public EventFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // kind is fixed at construction, so every invoke on one instance takes the same branch.
        switch (kind) {
            case 0:
                return SearchEvent.createRetaPayload();
            case 1:
                return PlaybackStartedEvent.createRetaPayload();
            default:
                FeatureOverrides.getNumberPref(R.string.pref_mobi_refresh_token_ttl);
                return null;
        }
    }
}
