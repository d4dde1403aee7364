/*
 * Keeps a lazily created queue of completion listeners and hands one task to each of them once. A
 * listener is removed from the queue when it is called, so a later dispatch only reaches listeners
 * added since then. The mPending flag lets only one thread drain the queue at a time.
 */
package app.tasks;

import java.util.ArrayDeque;

import com.google.android.gms.tasks.Task;

public final class CompletionQueue {
    public final Object mLock = new Object();
    public ArrayDeque mTaskListeners;
    public boolean mPending;

    public CompletionQueue() {
    }

    public final void addListener(OnCompleteListener onCompleteListener) {
        synchronized (this.mLock) {
            if (this.mTaskListeners == null) {
                this.mTaskListeners = new ArrayDeque();
            }
            this.mTaskListeners.add(onCompleteListener);
        }
    }

    public final void dispatch(Task task) {
        synchronized (this.mLock) {
            // If no listener was ever added, or another thread is already draining, return at
            // once. A running drain picks up any listener added meanwhile.
            if (this.mTaskListeners == null || this.mPending) {
                return;
            }
            this.mPending = true;
        }
        while (true) {
            OnCompleteListener onCompleteListener;
            synchronized (this.mLock) {
                onCompleteListener = (OnCompleteListener) this.mTaskListeners.poll();
                if (onCompleteListener == null) {
                    this.mPending = false;
                    return;
                }
            }
            // The callback runs outside the lock, so a listener may add more listeners without
            // blocking. Those listeners are polled by this same loop.
            onCompleteListener.onComplete(task);
        }
    }
}
