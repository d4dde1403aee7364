/*
 * Runnable that shows the network error dialog through NetworkErrorDialogs, passing null.
 */
package com.symerex.client.connect.mobile;

import com.symerex.client.connect.core.util.NetworkErrorDialogs;

public final class CacheClearTask implements Runnable {
    @Override
    public final void run() {
        NetworkErrorDialogs.showNetworkError(null);
    }
}
