package stream;

/**
 * The stream a player reports with a failure or a cue point (PlaybackListener.onFailure,
 * MediaSessionListener.onCuePoint). No listener reads anything from it.
 */
public final class StreamInfo {
}
