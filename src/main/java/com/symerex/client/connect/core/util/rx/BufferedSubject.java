/*
 * Pairs a PublishSubject with a thread-safe queue, with replay disabled. Nothing in this class
 * moves items between the two, and Condition is a bare boolean check for callers.
 */
package com.symerex.client.connect.core.util.rx;

import java.util.concurrent.ConcurrentLinkedQueue;

import rx.subjects.PublishSubject;

public final class BufferedSubject<T> {

    public final ConcurrentLinkedQueue<T> queue;
    public final PublishSubject<T> subject;
    public final boolean replayEnabled;

    public BufferedSubject() {
        subject = PublishSubject.create();
        queue = new ConcurrentLinkedQueue<>();
        replayEnabled = false;
    }

    public interface Condition {
        public boolean check();
    }
}
