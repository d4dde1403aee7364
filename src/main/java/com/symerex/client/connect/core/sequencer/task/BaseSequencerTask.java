package com.symerex.client.connect.core.sequencer.task;

import rx.Completable;

/**
 * One step of a sequence. execute starts the work; the task reports its end once, through
 * taskComplete or taskError, to the listener set by whoever runs it.
 */
public abstract class BaseSequencerTask {

    public interface Listener {
        void onCompleted();

        void onError(Throwable ex);
    }

    private Listener listener;
    private boolean completed;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void execute();

    /** A task that reports true is skipped when a sequence reaches it. */
    public boolean isCompleted() {
        return completed;
    }

    public void cancel() {
    }

    /** Runs once the task has reported its result, before the listener hears of it. */
    protected void onFinished() {
    }

    public void taskComplete() {
        completed = true;
        onFinished();
        if (listener != null) listener.onCompleted();
    }

    public void taskError(Throwable ex) {
        onFinished();
        if (listener != null) listener.onError(ex);
    }

    public String getTaskName() {
        return getClass().getSimpleName();
    }

    /** Runs this task when subscribed; a task already completed completes at once. */
    public Completable toCompletable() {
        return Completable.fromEmitter(emitter -> {
            if (isCompleted()) {
                emitter.onCompleted();
                return;
            }
            emitter.setCancellation(this::cancel);
            setListener(new Listener() {
                @Override
                public void onCompleted() {
                    emitter.onCompleted();
                }

                @Override
                public void onError(Throwable ex) {
                    emitter.onError(ex);
                }
            });
            execute();
        });
    }
}
