/*
 * Wraps a ProgramData so it can serve as a map or set key, where equality and hashing use only the
 * program's id and channel_id. Start time, type and name are ignored, so two keys with id 7 on
 * channel "ch1" are equal even if their start times are 1000 and 2000. toString still prints all
 * five fields to make keys readable in logs.
 */
package com.symerex.client.connect.core.epg;

import com.symerex.client.rest.data.ProgramData;

import java.util.Objects;

/**
 * This EPG-specific class encapsulates {@link ProgramData}'s id and channelId
 * fields and provides {@link #equals(Object)} and {@link #hashCode()} methods
 * based on them.
 */
public final class ProgramKey {
    // Encapsulated instance of ProgramData
    public final ProgramData program;

    /**
     * The ProgramData is built by EpgUtils.createProgramData from the four values given here.
     */
    public ProgramKey(long id, String channelId, long startTime, final String type) {
        this.program = EpgUtils.createProgramData(id, channelId, startTime, type);
    }

    public ProgramKey(ProgramData program) {
        this.program = program;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other == null) || (getClass() != other.getClass())) {
            return false;
        }

        final ProgramKey castedOther = (ProgramKey) other;

        // Objects.equals makes two null channel ids compare equal instead of throwing.
        return Objects.equals(program.id, castedOther.program.id)
               && Objects.equals(program.channel_id, castedOther.program.channel_id);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal keys always land in the same bucket.
        return Objects.hash(program.id, program.channel_id);
    }

    @Override
    public String toString() {
        return "[ID = " + program.id + ", Name = " + program.name + ", Channel ID = "
               + program.channel_id + ", Type: " + program.type + ", Starttime = "
               + program.start_time + "]";
    }
}
