package com.symerex.client.connect.core.log;

import functions.Callback;

/**
 * Callback that flushes remote logs on demand; it blocks until the upload thread finishes.
 */
public final class ForceUploadAction implements Callback {
    @Override
    public void call() {
        RemoteLogger.forceUpload();
    }
}
