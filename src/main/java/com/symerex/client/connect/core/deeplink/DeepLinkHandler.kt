package com.symerex.client.connect.core.deeplink

import android.content.Intent
import android.net.Uri

/** Reads the deep link a launch or new intent carries. */
object DeepLinkHandler {
    /** The intent's data uri, or null when it carries no link. */
    @JvmStatic
    fun getUri(intent: Intent): Uri? = intent.data
}
