package com.symerex.client.connect.core.recording;

import functions.SupplierBase;

/**
 * Supplies a new, empty page state each time it is called.
 */
public final class RecordingStateSupplier implements SupplierBase {
    @Override
    public final Object get() {
        return new RecordingsPager.PageState();
    }
}
