package app.captions

import android.view.accessibility.CaptioningManager
import app.player.tracks.CaptionOverride
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ServiceAccessor
import java.util.ArrayList
import java.util.Locale
import app.connect.component.ConnectComponentImpl as AppSession
import rx.subjects.PublishSubject

/**
 * Returns state and event information about captions from the [CaptioningManager].
 *
 * Keeps track of whether captions are enabled, the list of available
 * caption options, and which option is currently selected.
 *
 * Exposes a subject for changes of the enabled state.
 */
object CaptionState {
    val TAG: String = CaptionState::class.java.simpleName

    /**
     * Both lateinit fields must be assigned before any listener callback or option read, or access
     * throws.
     */
    lateinit var captioningManager: CaptioningManager

    lateinit var ccOptions: CaptionOverride
    val enabledChanges: PublishSubject<Boolean> = PublishSubject.create()
    var enabled: Boolean = false
    var showOnOption: Boolean = false

    /**
     * Built fresh on each read, so localization or config changes show up without caching.
     */
    val options: ArrayList<String>
        get() {
            val appSession = AppManager.appDependencies as AppSession
            val strings = appSession.networkConfig
            // "Off" is always entry 0; at most one "on" entry follows at index 1.
            val options = arrayListOf(strings.getResolvedString(R.string.cc_off_text))
            if (showOnOption) {
                if (ServiceAccessor.getClientConfig().getBoolean("enable_multiple_close_captions")) {
                    options += strings.getFormattedString(R.string.cc_language, Locale("eng").getDisplayName(Locale.ENGLISH))
                } else {
                    options += strings.getResolvedString(R.string.cc_on_text)
                }
            }
            return options
        }

    val currentOption: String
        get() {
            val options = options
            // With only "Off" available, it is returned even when captions are enabled.
            return if (!enabled || options.size <= 1) options[0] else options[1]
        }
}
