/*
 * Holds a lazily created single instance that wraps an event queue of alert dialogs. subscribe
 * attaches a subscriber on the Android main thread, then replays alerts that were parked while no
 * one was listening.
 */
package app.dialog;

import com.symerex.client.connect.core.util.rx.RxEventQueue;

import rx.subjects.PublishSubject;

/**
 * Class manages alert dialog flow, using an event queue.
 */
public final class AlertManager {

  public static AlertManager instance;

  public final RxEventQueue<BaseAlertDialog> queue = new RxEventQueue<>();

  public static AlertManager getInstance() {
    if (instance == null) {
      instance = new AlertManager();
    }
    return instance;
  }

  public void subscribe(rx.Subscriber<? super BaseAlertDialog> subscriber) {
    rx.Scheduler scheduler = rx.android.schedulers.AndroidSchedulers.mainThread();
    boolean multipleSubscribers = queue.multipleSubscribers;
    PublishSubject<BaseAlertDialog> subject = queue.subject;
    // A new subscriber is attached only when the queue allows several or none is attached yet;
    // otherwise the call does nothing.
    if (multipleSubscribers || !subject.hasObservers()) {
      subject.observeOn(scheduler).subscribe(subscriber);
      if (subject.hasObservers()) {
        // Deliver alerts queued while nobody was subscribed, dropping those no longer retained
        while (true) {
          Object item = queue.pending.poll();
          if (item == null) {
            return;
          }
          // Every BaseAlertDialog is Retainable, so a queued dialog is replayed only if isRetained
          // returns true; non-Retainable items are always replayed.
          if (item instanceof RxEventQueue.Retainable) {
            if (((RxEventQueue.Retainable) item).isRetained()) {
              ((PublishSubject) subject).onNext(item);
            }
            continue;
          }
          ((PublishSubject) subject).onNext(item);
        }
      }
    }
  }
}
