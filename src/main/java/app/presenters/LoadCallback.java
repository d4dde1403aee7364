package app.presenters;

/** Told by a browse load task when a page load has finished. */
public interface LoadCallback {
    void notifyDone();
}
