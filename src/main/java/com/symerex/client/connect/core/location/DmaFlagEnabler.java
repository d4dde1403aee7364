/*
 * When run as an RxJava action, sets the shared LocationDetectionManager.refreshRunning flag to
 * true.
 */
package com.symerex.client.connect.core.location;

import rx.functions.Action0;

public final class DmaFlagEnabler implements Action0
{
    @Override
    public final void call()
    {
        LocationDetectionManager.refreshRunning = true;
    }
}
