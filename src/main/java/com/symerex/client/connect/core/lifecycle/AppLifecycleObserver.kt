package com.symerex.client.connect.core.lifecycle

/**
 * A [LifecycleListener] kept by a feature manager, such as location detection.
 */
interface AppLifecycleObserver : LifecycleListener
