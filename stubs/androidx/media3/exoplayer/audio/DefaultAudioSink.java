// Stand-in for androidx.media3 (not served): the default AudioSink; the code uses only its timestamp exception.
package androidx.media3.exoplayer.audio;

public final class DefaultAudioSink {
    public static final class InvalidAudioTrackTimestampException extends RuntimeException {
        public InvalidAudioTrackTimestampException(String message) {
            super(message);
        }
    }

    private DefaultAudioSink() {
    }
}
