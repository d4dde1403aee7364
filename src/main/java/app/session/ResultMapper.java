/*
 * Holds three Func1 behaviours, selected by kind. Kind 0 maps a playback session to its artwork
 * Observable. Kind 1 turns a stream request error into either a retried play request or the same
 * error. Any other kind turns the current EpgChannel into a playback preparation or an error
 * Completable. first and second hold the objects each branch needs and are cast per kind.
 */
package app.session;

import android.content.Context;

import app.player2.PlaybackTimingState;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.tv.playback.PlaybackHelper;
import rx.functions.Func1;
import media.MediaParams;
import playback3.PlaybackSessionModel;
import stream.session.VendorStreamSession;

import retrofit2.HttpException;

public final class ResultMapper implements Func1 {
    public final int _kind;
    public final Object _first;
    public final Object _second;

    public ResultMapper(int kind, Object first, Object second) {
        this._kind = kind;
        this._first = first;
        this._second = second;
    }

    @Override
    public final Object call(Object input) {
        int kind = this._kind;
        Object second = this._second;
        Object first = this._first;
        switch (kind) {
            case 0:
                ArtworkLoader loader = (ArtworkLoader) first;
                Context context = (Context) second;
                PlaybackSessionModel playbackSession = (PlaybackSessionModel) input;
                loader.getClass();
                return ArtworkLoader.loadArtwork(context, playbackSession).toObservable();
            case 1:
                VendorStreamSession session = (VendorStreamSession) first;
                MediaParams params = (MediaParams) second;
                Throwable error = (Throwable) input;
                // getClass() here fails fast with NullPointerException when the session is null.
                session.getClass();

                // retry the play request on client errors while media is current
                if ((error instanceof HttpException)) {
                    HttpException hex = (HttpException) error;
                    // Only 4xx responses are retried, and only while media is current. For
                    // example, a 404 rebuilds the play request from params at their resume
                    // position, while a 500, or a 404 with no current media, falls through to the
                    // error.
                    if ((400 <= hex.code() && hex.code() < 500) && session.currentMedia != null) {
                        return session.buildStreamRequest("play", params, params.getResumePosition());
                    }
                }

                // Any other error is passed on unchanged as a failed Single.
                rx.Single result = rx.Single.error(error);

                return result;
            default:
                PlaybackHelper playbackHelper = (PlaybackHelper) first;
                PlaybackTimingState playbackState = (PlaybackTimingState) second;
                EpgChannel channel = (EpgChannel) input;
                Object resultValue;
                // A null channel becomes an error Completable rather than a thrown exception, so
                // the failure travels down the stream; otherwise preparePlayback builds the result
                // from the timing state.
                if (channel == null) {
                    playbackHelper.getClass();
                    resultValue = rx.Completable.error(new RuntimeException("Current channel has restricted content."));
                } else {
                    resultValue = playbackHelper.preparePlayback(playbackState);
                }
                return resultValue;
        }
    }
}
