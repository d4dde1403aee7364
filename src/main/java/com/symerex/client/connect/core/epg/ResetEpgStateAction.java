package com.symerex.client.connect.core.epg;

import io.reactivex.rxjava3.subjects.ReplaySubject;

/**
 * Resets the channel stream of {@link EpgRepository}.
 */
public final class ResetEpgStateAction implements io.reactivex.rxjava3.functions.Action {

    public final EpgRepository store;

    public ResetEpgStateAction(EpgRepository store) {
        this.store = store;
    }

    @Override
    public final void run() {
        // Completing and replacing the subject under the store lock keeps other lock holders from
        // seeing the completed subject.
        synchronized (store.lock) {
            // Close existing observers of the Channel Stream
            store.channelsSubject.onComplete();
            // A fresh ReplaySubject starts with no history, so later subscribers do not replay the
            // old channel list.
            store.channelsSubject = ReplaySubject.create();

            // Stop receiving channel updates
            store.updateSubscription.dispose();
        }
    }
}
