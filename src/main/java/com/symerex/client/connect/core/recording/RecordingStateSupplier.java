/*
 * Returns a new RecordingsPager.PageState on every get(), so callers never share page state.
 */
package com.symerex.client.connect.core.recording;

import io.reactivex.rxjava3.functions.Supplier;

public final class RecordingStateSupplier implements Supplier {
    @Override
    public final Object get() {
        return new RecordingsPager.PageState();
    }
}
