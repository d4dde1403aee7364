/*
 * Bridges a finished Task to one listener through an executor, in one of two modes set by the
 * constructor. Type 0 reacts only to cancellation and posts a TaskRunnable of kind 0 that calls
 * the row adapter's onCanceled. Type 1 reacts only to success and posts a SuccessNotifier that
 * passes the task's result to the batch. In both modes other outcomes are ignored.
 */
package app.tasks;

import java.util.concurrent.Executor;

import com.google.android.gms.tasks.Task;

public final class TaskCompletionListener implements OnCompleteListener {
    public final Executor executor;
    public final Object listener;
    public final int type;
    /**
     * Guards reads of listener here and in the posted runnables, which check it again when they
     * run.
     */
    public final Object lock = new Object();

    public TaskCompletionListener(PlaybackStateMachine playbackStateMachine, EpgRowAdapter epgRowAdapter) {
        this.type = 0;
        this.executor = playbackStateMachine;
        this.listener = epgRowAdapter;
    }

    public TaskCompletionListener(Executor executor, EpgBatch epgBatch) {
        this.type = 1;
        this.executor = executor;
        this.listener = epgBatch;
    }

    /**
     * A null listener means nothing is posted. The check is made under the lock, but execute is
     * called after the lock is released.
     */
    private final void notifySuccess(Task task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new SuccessNotifier(this, task));
            return;
        }
    }

    @Override
    public final void onComplete(Task task) {
        switch (type) {
            case 0:
                // With type 0, a task that succeeds or fails is ignored; only a cancellation is
                // forwarded.
                if (task.isCanceled()) {
                    synchronized (this.lock) {
                        if (this.listener == null) {
                            return;
                        }
                    }
                    this.executor.execute(new TaskRunnable(this, 0));
                }
                return;
            default:
                notifySuccess(task);
                return;
        }
    }
}
