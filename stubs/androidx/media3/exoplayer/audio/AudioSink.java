// Stand-in for androidx.media3 (not served): the audio output of the player; only its exceptions are used by the code.
package androidx.media3.exoplayer.audio;

import androidx.annotation.Nullable;

/**
 * Both exceptions here take and keep no Format, unlike media3, where each also holds the format
 * being played.
 */
public interface AudioSink {
    final class InitializationException extends Exception {
        public final int audioTrackState;
        public final boolean isRecoverable;

        public InitializationException(int audioTrackState, int sampleRate, int channelConfig, int bufferSize,
                boolean isRecoverable, @Nullable Exception audioTrackException) {
            super("AudioTrack init failed " + audioTrackState + " Config(" + sampleRate + ", " + channelConfig + ", "
                    + bufferSize + ")" + (isRecoverable ? " (recoverable)" : ""), audioTrackException);
            this.audioTrackState = audioTrackState;
            this.isRecoverable = isRecoverable;
        }
    }

    final class WriteException extends Exception {
        public final int errorCode;
        public final boolean isRecoverable;

        public WriteException(int errorCode, boolean isRecoverable) {
            super("AudioTrack write failed: " + errorCode);
            this.errorCode = errorCode;
            this.isRecoverable = isRecoverable;
        }
    }
}
