/*
 * An RxJava Action0 that runs RemoteLogger.forceUpload when called.
 */
package com.symerex.client.connect.core.log;

import rx.functions.Action0;

public final class ForceUploadAction implements Action0 {
    @Override
    public void call() {
        RemoteLogger.forceUpload();
    }
}
