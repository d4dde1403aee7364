package com.symerex.client.connect.core.epg;

import functions.ConsumerBase;

/**
 * Error consumer for the viewport stream. It only logs the failure, so the error never propagates
 * any further.
 */
public final class ViewportErrorHandler implements ConsumerBase {
    public final EpgViewModel owner;

    public ViewportErrorHandler(EpgViewModel epgViewModel) {
        this.owner = epgViewModel;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        EpgViewModel epgViewModel = this.owner;
        String str = "Viewport subject failed! " + th.toString();
        Object[] args = new Object[0];
        epgViewModel.log.error("EPG_Viewport", str, args);
    }
}
