package engine;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;

import tracks.AudioTrack;

/**
 * The media engine a BasePlayer drives: prepares a stream URL onto a surface and controls it.
 */
public interface EnginePlayer {
    void prepare(String url, Object surface, long startPositionMillis) throws MediaException;

    void pause() throws MediaException;

    void resume() throws MediaException;

    /** Callers pass seconds (SessionCallback seeks to offset / 1000). */
    void seek(long positionSeconds) throws MediaException;

    void stop();

    PlayerState getPlayerState();

    long getDuration() throws MediaException;

    /** In seconds: SessionStateManager multiplies it by 1000 for the session's position. */
    long getMediaTime();

    float getVolume();

    void setVolume(float volume);

    void setAudioEnabled(boolean enabled);

    void setAudioTrackPreference(AudioTrack preference);

    String[] getDebugLines();

    /** The live edge of the playing stream in epoch seconds; zero or below when unknown. */
    long getLiveStartTime();
}
