/*
 * Immutable holder for one int, returned as a snapshot's position.
 */
package playback.state;

public final class IndexWrapper {
    public final int value;

    public IndexWrapper(int value) {
        this.value = value;
    }
}
