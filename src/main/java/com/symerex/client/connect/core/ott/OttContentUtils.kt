package com.symerex.client.connect.core.ott

import app.connect.component.ConnectComponentImpl
import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.MediaData

object OttContentUtils {
    /**
     * The provider logo images of the given media, one per provider in list order; providers
     * without a logo are left out, so an empty result means no logo can be shown.
     */
    @JvmStatic
    fun getUriForLogo(media: List<MediaData>): List<String> {
        val provider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
        return media.mapNotNull { provider.getProviderLogo(it.providerId)?.id }.distinct()
    }
}
