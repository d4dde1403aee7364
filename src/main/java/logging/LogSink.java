/*
 * Base for log observers. Each event that arrives through onNext is handed to the sink's own
 * single background thread, so events are processed one at a time, in arrival order, off the
 * caller's thread. Direct-request events and ordinary events are wrapped in different runnables.
 */
package logging;

import com.symerex.client.connect.core.log.LogEvent;
import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import audio.AudioSelectRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observer;

import app.tasks3.DispatchRunnable;

public abstract class LogSink implements Observer {
    public final ExecutorService worker;

    public LogSink() {
        // getClass returns the concrete subclass, so each sink's thread is named after it, such as
        // LogExecutor.
        String simpleName = getClass().getSimpleName();
        this.worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(simpleName));
    }

    public abstract void processDirectEvent(LogEvent logEvent);

    public abstract void processEvent(LogEvent logEvent);

    @Override // rx.Observer
    public final void onNext(Object obj) {
        LogEvent logEvent = (LogEvent) obj;
        boolean isDirectRequest = logEvent.isDirectRequest();
        ExecutorService executorService = this.worker;
        if (isDirectRequest) {
            executorService.execute(new DispatchRunnable(7, this, logEvent));
        } else {
            executorService.execute(new AudioSelectRunnable(6, this, logEvent));
        }
    }
}
