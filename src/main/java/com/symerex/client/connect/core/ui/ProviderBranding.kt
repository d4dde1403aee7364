package com.symerex.client.connect.core.ui

import android.view.View
import android.widget.ImageView
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.util.StringUtils
import java.util.LinkedHashSet
import java.util.Locale

/**
 * Helper class to detect/display branded isp logos in certain situations.
 */
class ProviderBranding {
    /**
     * Branding ids are stored lower-cased so lookups ignore case; the set drops duplicates.
     */
    private val provider: OttAppProvider
    private val brandingIds = LinkedHashSet<String>()

    init {
        val clientConfig = (AppManager.appDependencies as ConnectComponentImpl).clientConfig
        this.provider = (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
        // Get a list of branding ids from the app config file.
        val brandingJsonArray = clientConfig.getJsonArray("provider_branding_list")
        val size = brandingJsonArray.length()
        // Empty entries are skipped so an empty id can never match.
        for (i in 0 until size) {
            // Ignore empty or null entries.
            val brandId = brandingJsonArray.optString(i)
            if (brandId != null && !brandId.isEmpty()) {
                brandingIds.add(brandId.lowercase(Locale.ROOT))
            }
        }
    }

    /**
     * Returns true if and only if the providerId is in list of branded provider/ISP ids.
     *
     * @param providerId the id to check for branding
     * @return true if and only if the providerId is branded.
     */
    fun isBranded(providerId: String): Boolean {
        // Empty ids are never branded.
        var branded = false
        var smartProviderId = providerId

        if (StringUtils.isNotEmpty(smartProviderId)) {
            // First map the id through the OTT app provider.
            smartProviderId = smartProviderId.lowercase(Locale.ROOT)
            // The id is mapped through the OTT provider and lower-cased again, since the mapped id
            // may not be lower case.
            smartProviderId = provider.normalizeProviderId(smartProviderId)
            // See if the id matches any of the branding ids.
            val formattedProviderId = smartProviderId.lowercase(Locale.ROOT)
            branded = brandingIds.contains(formattedProviderId)
        }

        return branded
    }

    /**
     * Loads in the channel logo of content if it is branded, hiding the image view otherwise.
     * Programs that are not airing now are left untouched.
     * @param imageView the imageview in which to load the logo, if it is branded.
     * @param content the content to check for branding
     */
    fun loadChannelLogo(imageView: ImageView?, content: ContentData?) {
        // Set only when the channel's provider is branded; otherwise the view is hidden at the
        // end.
        var doDrawImage = false
        // A program that is not currently airing is skipped.
        if (content?.dataType != ContentData.Type.CHANNEL &&
            content?.dataType == ContentData.Type.PROGRAM && content?.isAiringNow == false) {
            return
        }
        val epgManager = (AppManager.appDependencies as ConnectComponentImpl).epgManager
        val channel = epgManager.getChannel(content?.channelId)
        if (channel != null) {
            val providerId = channel.providerId
            // get provider ott app data if it is branded.
            if (providerId != null && isBranded(providerId)) {
                // We can now draw the image.
                doDrawImage = true
                val providerDataProvider =
                    (AppManager.appDependencies as ConnectComponentImpl).ottAppProvider
                val ottAppData = providerDataProvider.getProviderLogo(providerId)
                // If there is a logo for this provider, load it into the image view.
                if (ottAppData != null && imageView != null) {
                    val images = mutableListOf(ottAppData)
                    NetworkLogoBinder.bindImages(images, imageView,
                        R.integer.epg_channel_logo_height, R.integer.epg_channel_logo_width, true)
                }
            }
        }
        // An unknown channel or unbranded provider hides the view.
        if (!doDrawImage) {
            imageView?.visibility = View.GONE
        }
    }
}
