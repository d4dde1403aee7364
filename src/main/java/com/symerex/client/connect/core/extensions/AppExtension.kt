package com.symerex.client.connect.core.extensions

import android.content.Context

/**
 * An optional feature module plugged into the app; it hears the app's start and its moves between
 * foreground and background.
 */
interface AppExtension {
    fun initialize(context: Context)

    fun onForeground(context: Context)

    fun onBackground(context: Context)

    fun onTerminate(context: Context)
}
