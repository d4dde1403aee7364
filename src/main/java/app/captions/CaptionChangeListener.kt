/*
 * Forwards system caption-setting changes into the shared CaptionState object. Enabled changes are
 * stored and pushed to enabledChanges subscribers, font scale and style changes update ccOptions,
 * and locale changes are only logged. CaptionState.captioningManager, and ccOptions for font scale
 * changes, must be assigned before any callback arrives, because reading an unassigned lateinit
 * property throws.
 */
package app.captions

import android.view.accessibility.CaptioningManager
import app.player.tracks.CaptionOverride
import com.symerex.client.connect.core.log.EventHub
import java.util.Locale

/**
 * Actual implementation of the [CaptioningManager.CaptioningChangeListener].
 *
 * This listener receives updates to caption style, text scale, locale and enabled state.
 * It stores the changes in [CaptionState].
 */
class CaptionChangeListener : CaptioningManager.CaptioningChangeListener() {
    override fun onEnabledChanged(enabled: Boolean) {
        // Re-reads the state from the manager instead of using the parameter, and the log below
        // prints both values.
        CaptionState.enabled = CaptionState.captioningManager.isEnabled()
        CaptionState.enabledChanges.onNext(CaptionState.enabled)

        EventHub.getInstance().debug(CaptionState.TAG, "CaptioningChangeListener.onEnabledChanged, enabled=$enabled, state=${CaptionState.enabled}")
    }

    override fun onFontScaleChanged(fontScale: Float) {
        // Changes the existing ccOptions object in place.
        CaptionState.ccOptions.fontScale = fontScale

        EventHub.getInstance().debug(CaptionState.TAG, "CaptioningChangeListener.onFontScaleChanged, fontScale=$fontScale")
    }

    override fun onLocaleChanged(locale: Locale?) {
        EventHub.getInstance().debug(CaptionState.TAG, "CaptioningChangeListener.onLocaleChanged, locale=$locale")
    }

    override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) {
        EventHub.getInstance().debug(CaptionState.TAG, "CaptioningChangeListener.onUserStyleChanged")

        // Replaces the whole options object and takes the font scale from the manager at this
        // moment.
        CaptionState.ccOptions = CaptionOverride(userStyle, CaptionState.captioningManager.fontScale)
    }
}
