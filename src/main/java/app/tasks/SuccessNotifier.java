/*
 * Runnable that delivers a successful task's result to the batch listener held by a
 * TaskCompletionListener, on that listener's executor.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

public final class SuccessNotifier implements Runnable {
    public final TaskCompletionListener completionListener;
    public final Task task;

    public SuccessNotifier(TaskCompletionListener taskCompletionListener, Task adItemController) {
        this.completionListener = taskCompletionListener;
        this.task = adItemController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Holding the listener's lock while calling onSuccess makes this delivery exclusive with
        // other code that synchronizes on the same lock.
        synchronized (this.completionListener.lock) {
            if (this.completionListener.listener != null) {
                ((EpgBatch) this.completionListener.listener).onSuccess(this.task.getResult());
            }
        }
    }
}
