package com.symerex.client.util

/**
 * Build facts that decide whether requests carry the developer access headers: debug builds and
 * non-production environments do.
 */
class DevAccessConfig(@JvmField val isDebug: Boolean, @JvmField val isProduction: Boolean)
