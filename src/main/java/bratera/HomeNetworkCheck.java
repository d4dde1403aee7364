/*
 * Playback check that passes when the user is at home, or when the content can be played now from
 * any location. checkAllowed logs, touches the location configuration for programs and channels,
 * and emits one Boolean. prompt always emits false and the check is non-blocking, so a failed
 * result offers no interactive recovery.
 */
package bratera;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import com.symerex.client.connect.core.util.ClientUtils;

import app.connect.component.ConnectComponentImpl;

import app.flags.FeatureOverrides;

import io.reactivex.rxjava3.core.Observable;

public final class HomeNetworkCheck implements PlaybackCheck {
    public final ContentData content;

    public HomeNetworkCheck(ContentData contentData) {
        this.content = contentData;
    }

    @Override
    public final int getType() {
        // Type code 15 identifies this check among the PlaybackCheck implementations.
        return 15;
    }

    @Override
    public final Observable<Boolean> checkAllowed() {
        EventHub.getInstance().verbose("PLAYBACKSEQUENCE", "In / out of home check");
        // A null content skips the location setup, but the final expression still runs with that
        // null content.
        if (this.content != null) {
            ContentData.Type type = this.content.dataType;
            if (type == ContentData.Type.PROGRAM || type == ContentData.Type.CHANNEL) {
                ((ConnectComponentImpl) AppManager.appDependencies).getLocationProvider();
                FeatureOverrides.LocationConfig.checkLocationDetectionOverride();
            }
        }
        // Emits true when the user is not out of home; otherwise the result comes from
        // PlaybackEligibility.isPlayableNow. For example, out of home and not playable now gives
        // false.
        return Observable.just(Boolean.valueOf(!ClientUtils.isUserOutOfHome() || PlaybackEligibility.isPlayableNow(this.content)));
    }

    @Override
    public final Observable<Boolean> prompt() {
        return Observable.just(Boolean.valueOf(false));
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }
}
