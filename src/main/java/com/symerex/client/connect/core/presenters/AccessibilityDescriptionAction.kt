/*
 * Rewrites a title view's accessibility description to include the badge view's accessibility
 * text, as the completion step of BadgePresenter.bindView.
 */
package com.symerex.client.connect.core.presenters

import rx.functions.Action0
import android.view.View
import com.symerex.client.connect.core.AppManager

/**
 * Updates the accessible description of a title view with badge information.
 */
class AccessibilityDescriptionAction(
    private val presenter: BadgePresenter,
    private val badgeView: BadgeView,
    private val view: View?
) : Action0 {

    override fun call() {
        if (view != null && AppManager.mainController.voiceOver.isAnnounceEnabled) {
            val accessibilityInfo = badgeView.getAccessibilityInfo()

            // Fills the "{}" placeholder in the existing description; text without a placeholder
            // stays as it is.
            val description = view.contentDescription.toString().replace("{}", accessibilityInfo)

            view.contentDescription = description
        }
    }
}
