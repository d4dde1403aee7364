package util.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

import java.util.logging.Logger;

/**
 * Holds a logger that will be instantiated lazily in a thread-safe manner.
 */
public final class LoggerHolder {
    public volatile Logger logger;

    public final String loggerName = AbstractFuture.class.getName();

    /**
     * Returns the logger, creating it on first use.
     *
     * @return a {@link Logger}, lazy loaded.
     */
    public final Logger getLogger() {
        // Double-checked locking: the volatile field lets the fast path skip the lock once the
        // logger is set.
        Logger lg = logger;
        if (lg != null) {
            return lg;
        }
        synchronized (this) {
            // Read again under the lock because another thread may have created the logger between
            // the first check and acquiring the lock.
            lg = logger;
            if (lg != null) {
                return lg;
            }
            return logger = Logger.getLogger(loggerName);
        }
    }

}
