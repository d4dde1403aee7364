/*
 * Read access to a snapshot's status and position, which Snapshot implements.
 */
package playback.state;

public interface SnapshotProvider {

    DwellListener getStatus();

    IndexWrapper getPosition();
}
