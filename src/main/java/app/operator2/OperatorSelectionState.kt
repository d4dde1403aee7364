/*
 * Restores the saved operator at construction when the small-operator edition is on, an operator
 * is stored and the user is logged in. It also saves that operator's vid as the selected one.
 * hasSavedOperator is evaluated again on each call rather than cached.
 */
package app.operator2

import app.resources.VidManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.Operator

/**
 * Holds the operator selected by the user.
 */
class OperatorSelectionState(vidManager: VidManager, private val preferences: AppPreferences) {
    /**
     * Operator restored from the saved selection.
     */
    var selectedOperator: Operator? = null

    fun hasSavedOperator(): Boolean {
        return FeatureFlags.isSmallOperatorEdition && preferences.getOperator() != null && preferences.isLoggedIn
    }

    var emptyList: List<Operator?> = emptyList()

    init {
        if (hasSavedOperator()) {
            preferences.getOperator()?.let {
                selectedOperator = it
                VidManager.saveSelectedVid(it.toVid())
            }
        }
    }
}
