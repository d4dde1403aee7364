/*
 * Creates threads named "Personalization" at priority 10, the Java maximum, for the recents
 * repository's executor.
 */
package app.recents;

import java.util.concurrent.ThreadFactory;

public final class PersonalizationThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Personalization");
        thread.setPriority(10);
        return thread;
    }
}
