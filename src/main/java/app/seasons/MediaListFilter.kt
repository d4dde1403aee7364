package app.seasons

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.MediaData

object MediaListFilter {
    /**
     * The media an OTT app can play: those whose media class is the deeplink handler's class for
     * their provider, as the series row filters them.
     */
    @JvmStatic
    fun filterPlayable(media: List<MediaData>): List<MediaData> {
        val handler = (AppManager.appDependencies as ConnectComponentImpl).ottDeeplinkHandler
        return media.filter { it.media_class == handler.getMediaClass(it.providerId) }
    }
}
