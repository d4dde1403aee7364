package com.symerex.client.connect.core.extensions

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import app.extension.AppExtensionHolder

/**
 * Singleton proxy that forwards all [AppExtension] calls to [AppExtensionHolder].
 */
object AppExtensionRegistry : AppExtension {

    /**
     * Bound once when the object initializes, so every call reaches the same AppExtensionHolder
     * instance; swapping the holder later has no effect here.
     */
    private val delegate: AppExtension = AppExtensionHolder.instance

    override fun initialize(context: Context) = delegate.initialize(context)

    override fun onForeground(context: Context) = delegate.onForeground(context)

    override fun onBackground(context: Context) = delegate.onBackground(context)

    override fun onTerminate(context: Context) = delegate.onTerminate(context)

    /**
     * Adds the extensions the manifest declares as application meta-data whose value is
     * "AppExtension" and whose name is the extension's class, which needs a no-argument
     * constructor.
     */
    fun register(app: Application) {
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        val metaData = info.metaData ?: return
        for (key in metaData.keySet()) {
            if (metaData.get(key) == "AppExtension") {
                AppExtensionHolder.extensions.add(Class.forName(key).getDeclaredConstructor().newInstance() as AppExtension)
            }
        }
    }

    fun initExtensions(context: Context) = initialize(context)

    fun startExtensions(context: Context) = onForeground(context)
}
