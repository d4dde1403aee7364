/*
 * Serves the events held in an AuthToken as a media3 SampleStream. The first read, or any read
 * with FLAG_REQUIRE_FORMAT, hands out the format. Each later read encodes the event at readIndex
 * and stamps it with its time. readIndex is shared by seekToUs, skipData, readData and
 * updateEventStream. updateEventStream swaps in a new event list and repositions readIndex, either
 * by replaying a pending seek or by resuming just after the last event delivered.
 */
package app.schedule;

import androidx.media3.common.Format;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.emsg.EventMessageEncoder;

import loaders.AuthToken;
import tasks.TimeshiftHelper;

public final class EventMessageSampleStream implements SampleStream {
    public final EventMessageEncoder emsgDecoder;
    public final Format format;
    public boolean sampleStreamEnded;
    public AuthToken eventMessages;
    public long lastSeekUs;
    public boolean sampleSent;
    public long[] timestamps;
    public int readIndex;

    public EventMessageSampleStream(AuthToken eventMessages, Format format, boolean streamEnded) {
        this.format = format;
        this.eventMessages = eventMessages;
        this.emsgDecoder = new EventMessageEncoder();
        // -9223372036854775807 (Long.MIN_VALUE + 1) is the sentinel meaning no seek is pending.
        this.lastSeekUs = -9223372036854775807L;
        this.timestamps = eventMessages.timesUs;
        updateEventStream(eventMessages, streamEnded);
    }

    @Override // androidx.media3.exoplayer.source.SampleStream
    public final void maybeThrowError() {
    }

    public final void seekToUs(long positionUs) {
        boolean atEnd;
        int index = TimeshiftHelper.binarySearchCeil(this.timestamps, positionUs, true);
        this.readIndex = index;
        // Only when the flag is set and the seek lands past the last event is positionUs kept, so
        // that updateEventStream can replay the seek against newer times. Otherwise any pending
        // seek is cleared.
        if (!this.sampleStreamEnded || index != this.timestamps.length) {
            atEnd = false;
        } else {
            atEnd = true;
        }
        long seekUs = -9223372036854775807L;
        if (atEnd) {
            seekUs = positionUs;
        }
        this.lastSeekUs = seekUs;
    }

    public final void updateEventStream(AuthToken messages, boolean streamEnded) {
        long lastReadTimeUs;
        // Captures the time of the last event already handed out (readIndex - 1) before the arrays
        // are replaced; the sentinel means nothing has been read yet.
        int i = this.readIndex;
        if (i == 0) {
            lastReadTimeUs = -9223372036854775807L;
        } else {
            lastReadTimeUs = this.timestamps[i - 1];
        }
        this.sampleStreamEnded = streamEnded;
        this.eventMessages = messages;
        long[] times = messages.timesUs;
        this.timestamps = times;
        long seekUs = this.lastSeekUs;
        if (seekUs != -9223372036854775807L) {
            seekToUs(seekUs);
        } else if (lastReadTimeUs != -9223372036854775807L) {
            // With no pending seek, reading resumes at the search result for the last delivered
            // time in the new time array.
            this.readIndex = TimeshiftHelper.binarySearchCeil(times, lastReadTimeUs, false);
        }
    }

    @Override // androidx.media3.exoplayer.source.SampleStream
    public final boolean isReady() {
        return true;
    }

    @Override // androidx.media3.exoplayer.source.SampleStream
    public final int skipData(long positionUs) {
        int i = this.readIndex;
        // Skipping never moves backwards, and the return value is the number of events passed
        // over. For example, readIndex 2 and a search result of 5 gives readIndex 5 and returns 3.
        int max = Math.max(i, TimeshiftHelper.binarySearchCeil(this.timestamps, positionUs, true));
        this.readIndex = max;
        return max - i;
    }

    @Override // androidx.media3.exoplayer.source.SampleStream
    public final int readData(FormatHolder formatHolder, DecoderInputBuffer decoderInputBuffer, int flags) {
        boolean atEnd = true;
        int index = this.readIndex;
        if (index != this.timestamps.length) {
            atEnd = false;
        }
        // Once every event is read, a false sampleStreamEnded makes the stream report end of
        // stream, while a true one reports nothing read (-3). The flag therefore behaves as "more
        // events may still arrive".
        if (!atEnd || this.sampleStreamEnded) {
            // FLAG_REQUIRE_FORMAT (2), or a format not yet sent, returns the format with
            // RESULT_FORMAT_READ (-5) instead of a sample.
            if ((flags & 2) == 0 && this.sampleSent) {
                if (atEnd) {
                    return -3;
                }
                // FLAG_PEEK (1) reads the event without advancing readIndex.
                if ((flags & 1) == 0) {
                    this.readIndex = index + 1;
                }
                // FLAG_OMIT_SAMPLE_DATA (4) skips encoding, so only the time and flags are
                // written.
                if ((flags & 4) == 0) {
                    EventMessage eventMessage = this.eventMessages.events[index];
                    byte[] encoded = this.emsgDecoder.encode(eventMessage);
                    decoderInputBuffer.ensureSpaceForWrite(encoded.length);
                    decoderInputBuffer.data.put(encoded);
                }
                decoderInputBuffer.timeUs = this.timestamps[index];
                // Every event is marked as a key frame (buffer flag 1), and the result is
                // RESULT_BUFFER_READ (-4).
                decoderInputBuffer.setFlags(1);
                return -4;
            }
            formatHolder.format = this.format;
            this.sampleSent = true;
            return -5;
        }
        // Buffer flag 4 marks end of stream.
        decoderInputBuffer.setFlags(4);
        return -4;
    }
}
