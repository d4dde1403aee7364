/*
 * Holds a current value and publishes it only when setValue receives a different one, comparing
 * with equals and treating null specially.
 */
package com.symerex.client.connect.core.util.rx;

import rx.subjects.PublishSubject;

public final class DistinctValueSubject<T> {

    public T value;
    public boolean changed = Boolean.FALSE;
    public final PublishSubject<T> subject = PublishSubject.create();

    public DistinctValueSubject(final T value) {
        this.value = value;
    }

    /**
     * The first call always emits, even with an equal value, because changed starts false; later
     * calls emit only on a real change.
     */
    public final void setValue(final T targetValue) {
        if ((value != null && !value.equals(targetValue)) || (targetValue != null && value == null)
                || !changed) {
            value = targetValue;
            // Cleared during onNext, so a nested setValue from a subscriber emits even when the
            // value is equal.
            changed = Boolean.FALSE;
            subject.onNext(value);
            changed = Boolean.TRUE;
        }
    }

}
