/*
 * Acts as an RxJava action whose constructor mode picks its effect. Mode 0 clears
 * LocationDetectionManager.refreshRunning, the flag that DmaFlagEnabler sets; modes 1 and above,
 * and negative modes, do nothing.
 */
package com.symerex.client.connect.core.location;

import rx.functions.Action0;

public final class IndexedFlagAction implements Action0
{
    public final int mode;
    
    public IndexedFlagAction(int mode)
    {
        this.mode = mode;
    }
    
    @Override
    public final void call()
    {
        switch (mode)
        {
            // clear dma retrieval flag
            case 0:
                LocationDetectionManager.refreshRunning = false;
                break;
            // no-op
            case 1:
                break;
            // no-op
            default:
                break;
        }
    }
}
