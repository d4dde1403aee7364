package app.support.utils;

import com.symerex.client.connect.core.util.ClientUtils;

import bratera.PlaybackCheck;

import io.reactivex.rxjava3.core.Observable;

/**
 * Playback check that the app has finished starting up; until then playback is refused with type 8,
 * which the media alert shows as the "still initializing" toast.
 */
public final class AnonymousCredentials implements PlaybackCheck {
    public static AnonymousCredentials instance;

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public Observable<Boolean> checkAllowed() {
        return Observable.just(ClientUtils.isAppReady());
    }

    @Override
    public Observable<Boolean> prompt() {
        // Nothing the user can do speeds the startup up, so a failure stays false.
        return Observable.just(false);
    }

    @Override
    public boolean isBlocking() {
        return false;
    }
}
