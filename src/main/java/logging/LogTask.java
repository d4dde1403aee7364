/*
 * Captures one call to LogExecutor's static log method, holding tag, level, thread name, message
 * and arguments so the call can run later, for example on an executor. The thread name is fixed
 * when the task is created, not read when it runs.
 */
package logging;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

public final class LogTask implements Runnable {
    public final Object[] args;
    public final EventConstants.LogLevel level;
    public final LogExecutor logger;
    public final String message;
    public final String tag;
    public final String threadName;

    public LogTask(LogExecutor logger, String tag, EventConstants.LogLevel level, String threadName, String message, Object[] args) {
        this.logger = logger;
        this.tag = tag;
        this.level = level;
        this.threadName = threadName;
        this.message = message;
        this.args = args;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LogExecutor.log(this.tag, this.level, this.threadName, this.message, this.args);
    }
}
