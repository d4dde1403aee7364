package com.symerex.client.connect.core.util

/** One network's entry in the client config's "network_restrictions" map. */
class NetworkConfig {
    var exclusive_recommendations: Boolean = false
}
