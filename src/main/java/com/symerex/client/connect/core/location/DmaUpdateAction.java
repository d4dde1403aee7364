/*
 * Acts as an RxJava action whose constructor mode picks its effect: mode 0 logs a successful DMA
 * update, and every other mode does nothing.
 */
package com.symerex.client.connect.core.location;

import com.symerex.client.connect.core.log.EventHub;
import rx.functions.Action0;

public final class DmaUpdateAction implements Action0
{
    public final int mode;
    
    public DmaUpdateAction(int mode)
    {
        this.mode = mode;
    }
    
    @Override
    public final void call()
    {
        switch (mode)
        {
            // Mode 0 is the only value with any effect, and that effect is a debug log only.
            case 0:
                EventHub.getInstance().debug("LocationDetectionManager", "Successfully updated dma on location update");
                break;
            // no-op
            default:
                break;
        }
    }
}
