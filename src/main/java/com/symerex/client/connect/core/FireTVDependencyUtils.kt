/*
 * Loads the provider implementation by reflection once, on first access, and yields null when that
 * class is absent from the app.
 */
package com.symerex.client.connect.core

object FireTVDependencyUtils {

    val fireTVDependencyProvider: FireTVDependencyProvider? by lazy {
        try {
            Class.forName("com.symerex.client.connect.mobile.FireTVDependencyProviderImpl").run {
                newInstance() as FireTVDependencyProvider
            }
        } catch (e: ClassNotFoundException) {
            null
        }
    }
}
