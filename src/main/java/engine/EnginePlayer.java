package engine;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerState;

import tracks.AudioTrack2;

/**
 * The media engine a BasePlayer drives: prepares a stream URL onto a surface and controls it.
 */
public interface EnginePlayer {
    void prepare(String url, Object surface, long startPositionMillis) throws MediaException;

    void pause() throws MediaException;

    void resume() throws MediaException;

    void seek(long positionMillis) throws MediaException;

    void stop();

    PlayerState getPlayerState();

    long getDuration() throws MediaException;

    long getMediaTime();

    float getVolume();

    void setVolume(float volume);

    void setAudioEnabled(boolean enabled);

    void setAudioTrackPreference(AudioTrack2 preference);

    String[] getDebugLines();

    /** The live edge of the playing stream in epoch seconds; zero or below when unknown. */
    long getLiveStartTime();
}
