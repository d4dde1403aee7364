package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.AppManager
import app.connect.component.DependencyProvider
import config.ClientConfiguration

/**
 * Both values are resolved once, when the instance is built. Each instance gets its own
 * ClientConfiguration.
 */
class HptDependencies {

    val dependencyProvider: DependencyProvider = AppManager.getDependencyProvider()
    val config: ClientConfiguration = ClientConfiguration()
}
