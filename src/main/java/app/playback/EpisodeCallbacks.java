/*
 * One Action1 class serves several unrelated error and cleanup callbacks, selected by the type
 * given at construction. Types 1, 3, 4 and any other value log an error through EventHub with the
 * Throwable they receive appended. Type 0 logs a fixed debug line, and type 2 clears
 * MobileZaldaFen's shared subscription; both ignore their argument.
 */
package app.playback;

import com.symerex.client.connect.mobile.playback.MobileZaldaFen;
import com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment;
import com.symerex.client.connect.tv.playback.PlaybackHelper;
import com.symerex.client.connect.tv.settings.recording.TVRemoteRecordingActionHandler;

import com.symerex.client.connect.core.log.EventHub;

import app.session.PlaybackCallbacks;

import rx.functions.Action1;

import rx.Subscription;

public final class EpisodeCallbacks implements Action1 {
    public final int type;

    public EpisodeCallbacks(int type) {
        this.type = type;
    }

    @Override
    public void call(Object obj) {
        // For types 1, 3, 4 and the default, obj is cast to Throwable before logging.
        // PlaybackContentResolver uses type 0 as a doOnError hook before it falls back to the
        // latest episode.
        switch (this.type) {
            case 0:
                EventHub.getInstance().debug("h", "Failed to acquire next episode based on user history.");
                break;
            case 1:
                int i = PlaybackCallbacks.STATE_IDLE;
                EventHub.getInstance().error("PositionUpdateTimer", "Error during position update timer: " + (Throwable) obj);
                break;
            case 2:
                // Unsubscribes and then nulls the static field, so a later call finds null and
                // does nothing; the field is shared by every instance.
                Subscription subscription = MobileZaldaFen.subscription;
                if (subscription != null) {
                    subscription.unsubscribe();
                    MobileZaldaFen.subscription = null;
                }
                break;
            case 3:
                int i2 = AppsFragment.ZERO_INDEX;
                EventHub.getInstance().error("Apps", "Failed to load apps: " + (Throwable) obj);
                break;
            case 4:
                int i4 = PlaybackHelper.DEFAULT_START_INDEX;
                EventHub.getInstance().error("r0", "Failed to play initial channel with error: " + (Throwable) obj);
                break;
            default:
                EventHub.getInstance().error("m0", "Failed to resolve content for recording: " + (Throwable) obj);
                break;
        }
    }
}
