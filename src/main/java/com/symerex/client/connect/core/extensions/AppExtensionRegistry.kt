package com.symerex.client.connect.core.extensions

import android.content.Context
import app.extension.AppExtensionHolder

/**
 * Singleton proxy that forwards all [AppExtension] calls to [AppExtensionHolder].
 */
object AppExtensionRegistry : AppExtension {

    /**
     * Bound once when the object initializes, so every call reaches the same AppExtensionHolder
     * instance; swapping the holder later has no effect here.
     */
    private val delegate: AppExtension = AppExtensionHolder

    override fun initialize(context: Context) = delegate.initialize(context)

    override fun onForeground(context: Context) = delegate.onForeground(context)

    override fun onBackground(context: Context) = delegate.onBackground(context)

    override fun onTerminate(context: Context) = delegate.onTerminate(context)
}
