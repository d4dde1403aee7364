// Stand-in for the Alexa VSK client library (no public artifact): remembers whether Discovery was delivered, and records a delivery
// (time, capabilities hash, application instance) where the event manager looks for it.
package com.amazon.alexa.vsk.clientlib;

import java.util.concurrent.atomic.AtomicBoolean;

final class AlexaClientDiscoveryEventManager {
    static final AtomicBoolean discoveryDelivered = new AtomicBoolean(false);

    private AlexaClientDiscoveryEventManager() {
    }

    static void markDelivered() {
        discoveryDelivered.set(true);
    }

    static void onDiscoverySent() {
        markDelivered();
        AlexaClientManager mgr = AlexaClientManager.AlexaClientManagerHolder.INSTANCE;
        mgr.preferences.edit()
                .putLong("DiscoveryEventPostTime", System.currentTimeMillis())
                .putString("DiscoveryEventCapabilitiesHash", AlexaClientManager.capabilitiesHash)
                .putString("LastApplicationInstanceId", mgr.applicationInstanceId)
                .apply();
    }
}
