/*
 * Logs a failed EULA profile update together with the server's error message; only
 * MobiErrorException is logged, and any other throwable is ignored.
 */
package com.symerex.client.connect.mobile;

import rx.functions.Action1;

import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.rest.MobiErrorException;

public final class AcceptErrorHandler implements Action1 {
    @Override
    public final void call(final Object error) {
        // As a doOnError callback it receives the failure as a Throwable.
        Throwable throwable = (Throwable) error;
        if (throwable instanceof MobiErrorException) {
            final MobiErrorException e = (MobiErrorException) throwable;
            EventHub.getInstance().error("EulaActivity", "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: {}", e.getErrorMessage());
        }
    }
}
