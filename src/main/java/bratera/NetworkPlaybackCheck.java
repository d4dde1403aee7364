/*
 * Playback check that passes when a network is available and its type is not 2G; prompt emits
 * false and the check is non-blocking.
 */
package bratera;

import android.content.Context;

import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

import io.reactivex.rxjava3.core.Observable;

public final class NetworkPlaybackCheck implements PlaybackCheck {
    public final Context context;

    public NetworkPlaybackCheck(Context context) {
        this.context = context;
    }

    @Override
    public final int getType() {
        return 9;
    }

    @Override
    public final Observable<Boolean> checkAllowed() {
        // Availability is checked first, so getNetworkInfo is consulted only when a network
        // exists; with no network the result is false.
        if (NetworkUtil.isNetworkAvailable(this.context)) {
            return Observable.just(Boolean.valueOf(NetworkUtil.getNetworkInfo(this.context).type != NetworkType._2G));
        }
        return Observable.just(Boolean.valueOf(false));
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
