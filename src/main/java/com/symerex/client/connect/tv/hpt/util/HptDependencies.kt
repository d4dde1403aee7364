/*
 * Looks up the app dependency provider and its client config once, when an instance is created,
 * and keeps both references for the instance's lifetime.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.AppManager
import app.connect.component.DependencyProvider
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

class HptDependencies {

    val dependencyProvider: DependencyProvider = AppManager.getDependencyProvider()
    val config: ClientConfig = dependencyProvider.clientConfig
}
