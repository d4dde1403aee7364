// Stand-in for androidx.media3 (not served): the analytics listener with its EventTime and Events, and the callbacks the code calls.
package androidx.media3.exoplayer.analytics;

import android.util.SparseArray;

import androidx.media3.common.FlagSet;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

public interface AnalyticsListener {

    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }

    final class Events {
        private final FlagSet flags;
        private final SparseArray<EventTime> eventTimes;

        public Events(FlagSet flags, SparseArray<EventTime> eventTimes) {
            this.flags = flags;
            this.eventTimes = eventTimes;
        }

        public boolean contains(int event) {
            return flags.contains(event);
        }

        /**
         * An event that is not in the set gives null in this stub, where media3 fails its not-null
         * check instead.
         */
        public EventTime getEventTime(int event) {
            return eventTimes.get(event);
        }
    }

    default void onSeekStarted(EventTime eventTime) {
    }

    default void onPlayerError(EventTime eventTime, PlaybackException error) {
    }

    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
    }

    @Deprecated
    default void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onEvents(Player player, Events events) {
    }
}
