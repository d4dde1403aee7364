/*
 * Reads the partner id from the auth controller of the app's dependency graph. If that graph is
 * not a ConnectComponentImpl, the cast throws ClassCastException.
 */
package com.symerex.client.connect.core.log.remotelogging

import android.content.Context
import com.symerex.client.connect.core.AppManager
import app.connect.component.ConnectComponentImpl

internal object DefaultPartnerIdReader : (Context) -> String? {

    override fun invoke(context: Context): String? =
        (AppManager.appDependencies as ConnectComponentImpl).authController.partnerId()
}
