/*
 * Func1 adapter that passes a ContentData through PlaybackContentResolver.verifyPlayable, using
 * the ignoreCatchup flag fixed at construction, and returns the resulting Single. Both type
 * branches make the same call, so type does not change the result.
 */
package app.playback;

import com.symerex.client.connect.core.datasources.ContentData;

import rx.functions.Func1;

public final class PlayableVerifier implements Func1 {
    public final boolean ignoreCatchup;
    public final int type;

    public PlayableVerifier(boolean ignoreCatchup, int type) {
        this.type = type;
        this.ignoreCatchup = ignoreCatchup;
    }

    @Override
    public final Object call(Object obj) {
        switch (this.type) {
            case 0:
                return PlaybackContentResolver.verifyPlayable((ContentData) obj, this.ignoreCatchup);
            default:
                return PlaybackContentResolver.verifyPlayable((ContentData) obj, this.ignoreCatchup);
        }
    }
}
