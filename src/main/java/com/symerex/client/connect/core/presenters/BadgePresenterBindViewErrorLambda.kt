/*
 * Logs any error raised while binding badges under the "Badges" tag.
 */
package com.symerex.client.connect.core.presenters

import com.symerex.client.connect.core.log.EventHub

internal object BadgePresenterBindViewErrorLambda : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        EventHub.getInstance().debug("Badges", "Error binding badges: $it")
    }
}
