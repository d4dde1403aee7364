package blocking;

import java.util.concurrent.BlockingQueue;
import rx.Subscriber;
import rx.internal.operators.NotificationLite;

/** Puts each notification of a stream into a queue, as NotificationLite values, for a blocked reader. */
public final class QueueSubscriber<T> extends Subscriber<T> {
    private final BlockingQueue<Object> queue;

    public QueueSubscriber(BlockingQueue<Object> queue) {
        this.queue = queue;
    }

    @Override
    public void onNext(T t) {
        queue.offer(NotificationLite.next(t));
    }

    @Override
    public void onError(Throwable e) {
        queue.offer(NotificationLite.error(e));
    }

    @Override
    public void onCompleted() {
        queue.offer(NotificationLite.completed());
    }
}
