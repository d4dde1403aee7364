package com.symerex.client.connect.core.util.rx;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.subjects.PublishSubject;

/**
 * Delivers events to the subscribed observer, keeping those posted while nobody listens until a
 * subscriber attaches.
 */
public class RxEventQueue<T> {

    /** An event that may stop being wanted while it waits in the queue. */
    public interface Retainable {
        boolean isRetained();
    }

    public final PublishSubject<T> subject = PublishSubject.create();
    public final Queue<T> pending = new ConcurrentLinkedQueue<>();
    /** false lets only one subscriber attach at a time. */
    public boolean multipleSubscribers;
}
