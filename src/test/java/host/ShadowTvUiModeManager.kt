package host

import android.app.UiModeManager
import android.content.res.Configuration
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUIModeManager

/**
 * A real device's UiModeManager reports the mode type of its configuration; Robolectric's answers "undefined" until a
 * test sets it, which is too late for the app's start. This one answers the configuration's type, so a test's
 * `television` qualifier starts the app as a TV does.
 */
@Implements(UiModeManager::class)
class ShadowTvUiModeManager : ShadowUIModeManager() {
    @Implementation
    override fun getCurrentModeType(): Int = RuntimeEnvironment.getApplication().resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
}
