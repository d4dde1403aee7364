/*
 * Immutable record of one playback moment: timestamp, mode, position and status. SnapshotProvider
 * exposes only status and position; timestamp and mode are read through the public fields.
 */
package playback.state;

public final class Snapshot implements SnapshotProvider {
    public final long timestamp;
    public final EncodedMessage mode;
    public final IndexWrapper position;
    public final DwellListener status;

    public Snapshot(
            long timestamp,
            EncodedMessage mode,
            IndexWrapper position,
            DwellListener status) {
        this.timestamp = timestamp;
        this.mode = mode;
        this.position = position;
        this.status = status;
    }

    @Override
    public final DwellListener getStatus() {
        return this.status;
    }

    @Override
    public final IndexWrapper getPosition() {
        return this.position;
    }
}
