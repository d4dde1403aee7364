package com.symerex.client.connect.core.lifecycle

/**
 * A [LifecycleListener] registered by app features (EAS, EPG, login).
 */
interface AppLifecycleListener : LifecycleListener
