/*
 * Looks up the recording status of a program entry: it converts the entry's program to content
 * data and asks a RecordingStatusResolver, backed by RecordingManager.INSTANCE, for its earliest
 * entry. The status comes back wrapped in an rx.Single.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingStatusResolver;

import java.util.concurrent.Callable;

public final class RecordingNameCallable implements Callable
{
    public final ProgramEntry source;

    public RecordingNameCallable(ProgramEntry source) {
        this.source = source;
    }

    @Override
    public final Object call() {
        RecordingStatusResolver.RecordingEntry entry =
            new RecordingStatusResolver(ContentDataFactory.fromLiteProgram(source.program),
                RecordingManager.INSTANCE)
                .findEarliestEntry();

        // With no recording entry the label is an empty string, so the Single never carries null.
        String label = (entry != null) ? entry.getStatus() : "";
        return rx.Single.just(label);
    }
}
