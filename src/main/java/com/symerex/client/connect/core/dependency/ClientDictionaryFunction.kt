/*
 * Returns the selected VidManager name, calling VidManager.getInstance first and ignoring its
 * result.
 */
package com.symerex.client.connect.core.dependency

import app.resources.VidManager

internal object ClientDictionaryFunction : () -> Any? {
    override fun invoke(): Any? {
        VidManager.getInstance()
        return VidManager.getSelectedVidName()
    }
}
