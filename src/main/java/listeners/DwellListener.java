package listeners;

/**
 * Watches a VideoView's surface; told when it is created, changed (with its size) or destroyed.
 */
public interface DwellListener {
    void onSurfaceEvent(String event);
}
