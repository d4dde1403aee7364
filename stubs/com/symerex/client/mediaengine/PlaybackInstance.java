// Stand-in for the media engine (the maker's media-engine library over media3 ExoPlayer, not served): no video is
// decoded; it keeps the playback state, position, volume and audio settings that the players read back, and reports
// the buffering, playing and paused events that an engine reports, on the main thread; the end of a stream whose HLS
// playlist (read from the URL) is closed, once the position reaches the playlist's length; the audio renditions and
// captions the playlist names, and the audio track its preference picks among them.
package com.symerex.client.mediaengine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import engine.EnginePlayer;
import tracks.AudioTrack;

public class PlaybackInstance implements EnginePlayer {
    /** The engine's playback events. */
    public interface Events {
        void onBuffering();

        void onPlaying();

        void onPaused();

        void onEnded();

        /** The stream's audio tracks, the one playing, and whether the stream carries captions. */
        void onTracks(java.util.List<AudioTrack> audio, AudioTrack selected, boolean captions);
    }

    private final Events events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.CLOSED;
    private String url;
    private long positionMillis;
    private long playingSince;
    /** The closed playlist's length; zero while unknown. */
    private long durationMillis;
    private final Runnable endCheck = this::checkEnd;
    private float volume = 1f;
    private boolean audioEnabled = true;
    private AudioTrack audioTrackPreference;
    /** The playlist's audio renditions (the one marked DEFAULT first) and whether it names captions. */
    private final java.util.List<AudioTrack> audioTracks = new java.util.ArrayList<>();
    private boolean captions;

    public PlaybackInstance(Events events) {
        this.events = events;
    }

    @Override
    public void prepare(String url, Object surface, long startPositionMillis) {
        this.url = url;
        positionMillis = startPositionMillis;
        playingSince = SystemClock.elapsedRealtime();
        state = PlayerState.PLAY;
        report(PlayerState.PLAY, events::onBuffering);
        report(PlayerState.PLAY, events::onPlaying);
        readDuration(url);
    }

    @Override
    public void pause() {
        if (state == PlayerState.PLAY) {
            positionMillis = currentMillis();
            state = PlayerState.PAUSED;
            report(PlayerState.PAUSED, events::onPaused);
        }
    }

    @Override
    public void resume() {
        if (state == PlayerState.PAUSED) {
            playingSince = SystemClock.elapsedRealtime();
            state = PlayerState.PLAY;
            report(PlayerState.PLAY, events::onPlaying);
            checkEnd();
        }
    }

    @Override
    public void seek(long positionSeconds) {
        positionMillis = positionSeconds * 1000L;
        playingSince = SystemClock.elapsedRealtime();
        checkEnd();
    }

    @Override
    public void stop() {
        positionMillis = currentMillis();
        state = PlayerState.CLOSED;
    }

    @Override
    public PlayerState getPlayerState() {
        return state;
    }

    /** Unknown: callers take zero or below as "use the item's own duration". */
    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public long getMediaTime() {
        return currentMillis() / 1000L;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    @Override
    public void setAudioTrackPreference(AudioTrack preference) {
        audioTrackPreference = preference;
        reportTracks();
    }

    /** Reports the playlist's tracks, the one matching the preference (else the default) playing. */
    private void reportTracks() {
        AudioTrack selected = audioTracks.isEmpty() ? null : audioTracks.get(0);
        for (AudioTrack track : audioTracks) {
            if (audioTrackPreference != null && track.getTrackType() == audioTrackPreference.getTrackType()
                    && java.util.Objects.equals(track.getLanguage(), audioTrackPreference.getLanguage())) {
                selected = track;
            }
        }
        events.onTracks(new java.util.ArrayList<>(audioTracks), selected, captions);
    }

    @Override
    public String[] getDebugLines() {
        return new String[] {"url: " + url, "state: " + state, "position: " + getMediaTime() + " s",
                "volume: " + volume + (audioEnabled ? "" : " (audio off)"), "audio track: " + audioTrackPreference};
    }

    /** Unknown (no stream is read). */
    @Override
    public long getLiveStartTime() {
        return 0L;
    }

    /** Reports an event unless the state changed again before it is delivered. */
    private void report(PlayerState expected, Runnable event) {
        handler.post(() -> {
            if (state == expected) {
                event.run();
            }
        });
    }

    /**
     * Sums the segment lengths of the URL's HLS playlist when it is closed (#EXT-X-ENDLIST), and reads the audio
     * renditions and captions its #EXT-X-MEDIA lines name; no stream is decoded.
     */
    private void readDuration(String url) {
        new Thread(() -> {
            long total = 0L;
            boolean closed = false;
            java.util.List<AudioTrack> audio = new java.util.ArrayList<>();
            boolean cc = false;
            try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(new java.net.URL(url).openStream()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.startsWith("#EXTINF:")) {
                        total += (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
                    }
                    closed |= line.startsWith("#EXT-X-ENDLIST");
                    if (line.startsWith("#EXT-X-MEDIA:") && line.contains("TYPE=AUDIO")) {
                        java.util.regex.Matcher language = java.util.regex.Pattern.compile("LANGUAGE=\"([^\"]*)\"").matcher(line);
                        AudioTrack track = new AudioTrack(language.find() ? language.group(1) : null,
                                line.contains("public.accessibility.describes-video") ? MobiAudioTrackType.DESCRIPTION : MobiAudioTrackType.MAIN,
                                new AudioTrack.Format(null));
                        audio.add(line.contains("DEFAULT=YES") ? 0 : audio.size(), track);
                    }
                    cc |= line.startsWith("#EXT-X-MEDIA:") && (line.contains("TYPE=CLOSED-CAPTIONS") || line.contains("TYPE=SUBTITLES"));
                }
            } catch (Exception e) {
                return;
            }
            boolean hasCaptions = cc;
            handler.post(() -> {
                audioTracks.clear();
                audioTracks.addAll(audio);
                captions = hasCaptions;
                reportTracks();
            });
            if (closed) {
                long length = total;
                handler.post(() -> {
                    durationMillis = length;
                    checkEnd();
                });
            }
        }).start();
    }

    /** Reports the end when a playing position reaches the known length, else checks again when it would. */
    private void checkEnd() {
        handler.removeCallbacks(endCheck);
        if (state == PlayerState.PLAY && durationMillis > 0) {
            long left = durationMillis - currentMillis();
            if (left <= 0) {
                events.onEnded();
            } else {
                handler.postDelayed(endCheck, left);
            }
        }
    }

    private long currentMillis() {
        return state == PlayerState.PLAY ? positionMillis + SystemClock.elapsedRealtime() - playingSince : positionMillis;
    }
}
