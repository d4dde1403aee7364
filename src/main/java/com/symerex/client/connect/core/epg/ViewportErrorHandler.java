/*
 * Error consumer for the viewport subject. It logs the throwable's string form through the view
 * model's logger under the EPG_Viewport tag, with no format arguments. It neither rethrows nor
 * recovers, so handling ends with the log entry.
 */
package com.symerex.client.connect.core.epg;

import io.reactivex.rxjava3.functions.Consumer;

public final class ViewportErrorHandler implements Consumer {
    public final EpgViewModel owner;

    public ViewportErrorHandler(EpgViewModel epgViewModel) {
        this.owner = epgViewModel;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        EpgViewModel epgViewModel = this.owner;
        String message = "Viewport subject failed! " + th.toString();
        Object[] args = new Object[0];
        epgViewModel.log.error("EPG_Viewport", message, args);
    }
}
