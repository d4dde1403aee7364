/*
 * Implements every playback listener callback with an empty body, so a subclass overrides only the
 * events it needs and silently ignores the rest.
 */
package app.player2;

import app.captions.PlaybackListener;
import app.playback.tracking.PlaybackStats;
import stream.StreamInfo;
import tracks.AudioTrack;

import java.util.List;

public class EmptyPlaybackListener implements PlaybackListener {
    @Override
    public void onStateChanged(PlaybackStats state) {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Declared final, so no subclass can react to a reset; code that needs reset events must
     * implement the listener interface directly.
     */
    @Override
    public final void onReset() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onSeek(int percent, long position) {

    }

    @Override
    public void onRangeChanged(long position, long duration) {

    }

    @Override
    public void onBuffering(long timestamp) {

    }

    @Override
    public void onFailure(StreamInfo info, PlaybackStats state) {

    }

    @Override
    public void onTracksChanged(List<AudioTrack> available, AudioTrack selected) {

    }

    @Override
    public void onDrmKey(byte[] bytes) {

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSourceChanged(String currentStreamId, String currentPlaybackState, long seekOffset) {
    }
}
