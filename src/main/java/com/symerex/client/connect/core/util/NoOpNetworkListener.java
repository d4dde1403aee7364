package com.symerex.client.connect.core.util;

import com.symerex.client.util.NetworkUtil;

/**
 * A network change listener class that does nothing.
 */
public class NoOpNetworkListener implements NetworkManager.NetworkChangeListener
{
    /**
     * Intentionally empty, for callers that need a listener but ignore network changes.
     */
    @Override
    public void onNetworkConnected(NetworkUtil.NetworkState network)
    {
    }

    @Override
    public void onNetworkDisconnected()
    {
    }
}
