// Stand-in for the Nielsen App SDK (no public artifact; the app calls it under its minified names): the SDK's storage, closed when the SDK shuts down.
package com.nielsen.app.sdk;

import java.io.Closeable;

public class l0_2 implements Closeable {
    private boolean closed;

    @Override
    public void close() {
        closed = true;
    }
}
