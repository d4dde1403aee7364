package com.symerex.client.connect.core.util.rx;

import java.util.concurrent.TimeUnit;

import app.session.ActionDispatcher;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * A OnSubscribe that emits a counter after a Func1 delay is applied.
 */
public final class TimerOnSubscribe implements Observable.OnSubscribe<Long> {

    /**
     * Passed to delayFunction to choose each delay; starts at 0.
     */
    public long counter;
    public final TimeUnit unit;
    public final Scheduler.Worker worker;
    public final Func1<Long, Long> delayFunction;

    public TimerOnSubscribe(TimeUnit unit, Scheduler scheduler, Func1<Long, Long> delayFunction) {
        this.delayFunction = delayFunction;
        this.unit = unit;
        this.counter = 0;

        // One worker per instance, shared by every subscriber of this OnSubscribe.
        this.worker = scheduler.createWorker();
    }

    /**
     * Schedules a cancelable action after a delay with the function specified in the constructor.
     * @param subscriber Subscriber to emit counter to.
     */
    public void schedule(final Subscriber<? super Long> subscriber) {
        subscriber.add(worker.schedule(new ActionDispatcher(1, this, subscriber), delayFunction.call(counter), unit));
    }

    @Override
    public void call(final Subscriber<? super Long> subscriber) {
        // Each scheduled action is added to the subscriber, so unsubscribing cancels only its own
        // pending scheduled action.
        schedule(subscriber);
    }
}
