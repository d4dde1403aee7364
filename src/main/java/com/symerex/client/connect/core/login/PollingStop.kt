package com.symerex.client.connect.core.login

import app.connect.component.DependencyProvider

/** Stops the cache buster polling held by the provider. */
fun stopPollingWithProvider(provider: DependencyProvider) = provider.getPollingManager().stopPolling()
